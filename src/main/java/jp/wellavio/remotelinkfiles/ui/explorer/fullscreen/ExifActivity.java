/*
 * Shows one photo's EXIF parameters as a list and, when the stored record has coordinates, a map
 * with a marker at that spot. onCreate copies the two paths from the launching Intent into the
 * ViewModel. It then posts work to the Realm handler, which looks up the stored record by the
 * remote path, falls back to reading EXIF from the local file, and hands the result to
 * ExifParamListAdapter on the UI thread. onMapReady repeats the stored-record lookup and reveals
 * the map only once a marker is placed.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.common.widget.BaseActivity;
import jp.wellavio.remotelinkfiles.databinding.ActivityExifBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.data.ExifDataRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.PathRealm;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.utils.ExifUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class ExifActivity  extends BaseActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys: the remote path used for the Realm lookup, and a local file path used as
     * a fallback EXIF source.
     */
    public static final String KEY_LANDISK_PATH    = "KEY_LANDISK_PATH";
    public static final String KEY_LOCAL_PATH    = "KEY_LOCAL_PATH";

    private ActivityExifBinding binding;
    private ExifViewModel viewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityExifBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(ExifViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_exif);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));

        // Paths are copied only on first creation; after a configuration change the retained
        // ViewModel still holds them.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                viewModel.setLocalPath(getIntent().getStringExtra(KEY_LOCAL_PATH));
                viewModel.setLandiskPath(getIntent().getStringExtra(KEY_LANDISK_PATH));
            }
        }

        // The map stays hidden unless onMapReady finds usable coordinates, so a photo without GPS
        // data shows no blank map.
        binding.mapLayout.setVisibility(View.GONE);
        // When this check fails the map is never requested, so the layout stays hidden.
        if (Utils.checkPlayService(this, true)) {
            SupportMapFragment map = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
            map.getMapAsync(this);
        }

        Timber.d("onCreate");
        // Realm reads and file parsing run on the Realm handler's thread; every view change is
        // pushed back with runOnUiThread.
        RealmUtils.getRealmHandler().post(() -> {
            PathRealm path = RealmUtils.getPath(viewModel.getLandiskPath());
            ExifDataRealm exif = path == null ? null : path.realmGet$pictureExif();
             // A local file is parsed only when the stored record has no EXIF, so a stored record
             // always wins.
             if (exif == null && viewModel.getLocalPath() != null) {
                exif = ExifUtils.getExifData(new ExifDataRealm(), viewModel.getLocalPath());
            }

            // A null exif gives an adapter with zero items, which leads to the empty screen below.
            ExifParamListAdapter adapter     = new ExifParamListAdapter(exif);
            runOnUiThread(() -> {
                binding.exif.setLayoutManager(new LinearLayoutManager(this));
                binding.exif.setAdapter(adapter);
            });

            if (adapter.getItemCount() == 0) {
                empty();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow closes this screen instead of navigating to a parent activity.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        Timber.d("onMapReady");

        // Turns off the map toolbar buttons that would otherwise appear when the marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Only the stored record is used for the map; EXIF parsed from the local file never places
        // a marker.
        RealmUtils.getRealmHandler().post(() -> {
            PathRealm path = RealmUtils.getPath(viewModel.getLandiskPath());
            if (path == null) {
                return;
            }

            ExifDataRealm exif = path.realmGet$pictureExif();
            if (exif == null || StringUtils.nullOrBlank(exif.getLatitude()) || StringUtils.nullOrBlank(exif.getLongitude())) {
                return;
            }

            final LatLng position = new LatLng(Double.parseDouble(exif.getLatitude()), Double.parseDouble(exif.getLongitude()));
            runOnUiThread(() -> {
                googleMap.addMarker(new MarkerOptions()
                        .position(position));
                // Centers on the marker at zoom level 16 without animation.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
                binding.mapLayout.setVisibility(View.VISIBLE);
            });
        });

    }

    /**
     * Hides the parameter list and shows the empty layout; it may be called from the Realm thread,
     * so it posts to the UI thread.
     */
    private void empty() {
        runOnUiThread(() -> {
            binding.scrollView.setVisibility(View.GONE);
            binding.emptyLayout.setVisibility(View.VISIBLE);
        });
    }
}
