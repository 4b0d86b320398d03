/*
 * Full-screen video player screen that resolves a file's playable URL and plays it through
 * HlsPlayerManager. On first creation, the path, file name and credentials come from the Intent
 * into PlayerViewModel, which also keeps the resolved URL, the position and the full-screen flag
 * across recreation. onStart builds the manager once, and setup either reuses the stored URL or
 * looks up a downloaded copy and otherwise asks the server for a URL, then plays from the saved
 * position. Player callbacks drive the progress indicator, screen-on and UI visibility; a tap
 * toggles full screen, and shown controls hide again after HIDE_DELAY.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.DialogListener;
import jp.wellavio.remotelinkfiles.common.EdgeToEdgeHelper;
import jp.wellavio.remotelinkfiles.common.widget.BaseFullscreenActivity;
import jp.wellavio.remotelinkfiles.common.widget.DialogFragment;
import jp.wellavio.remotelinkfiles.databinding.ActivityPlayerBinding;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.HlsPlayerManager;
import jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer.PlayerCallback;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class PlayerActivity extends BaseFullscreenActivity implements PlayerCallback, DialogListener {
    public static final String TAG = "PlayerActivity";
    private static final int REQCODE_ERROR = 100;
    /**
     * Delay in milliseconds (10 s) before showControlUi's scheduled task switches back to full
     * screen.
     */
    private static final int HIDE_DELAY = 10000;

    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";

    private ActivityPlayerBinding binding;
    private PlayerViewModel viewModel;

    HlsPlayerManager hlsManager;

    private Disposable urlDisposable;
    private final Handler hideHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        getWindow().setStatusBarColor(Utils.getColor(getApplicationContext(), android.R.color.black));

        // 初回起動時のみIntentから値を取得
        if (savedInstanceState == null) {
            viewModel.setPath(getIntent().getStringExtra(KEY_PATH));
            viewModel.setFile(getIntent().getStringExtra(KEY_FILE_NAME));
            viewModel.setUser(getIntent().getStringExtra(KEY_USERNAME));
            viewModel.setPass(getIntent().getStringExtra(KEY_PASSWORD));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ツールバーがステータスバーに隠れないようパディングを付与
        EdgeToEdgeHelper.INSTANCE.applySafeAreaForAndroid15OrLater(binding.layout, getWindow(), false);

        // An empty path or file name returns before the title and tap handling are set up.
        if (viewModel.getPath() == null || viewModel.getPath().isEmpty()) {
            return;
        }
        if (viewModel.getFile() == null || viewModel.getFile().isEmpty()) {
            return;
        }
        getSupportActionBar().setTitle(viewModel.getFile());

        GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The flag flips first and toggleUi gets its negation: entering full screen hides
                // the UI, leaving it shows the UI.
                viewModel.setFullScreen(!viewModel.isFullScreen());
                toggleUi(!viewModel.isFullScreen());
                return true;
            }
        };

        GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        binding.zoomLayout.setOnTouchListener((view, event) -> {
            // performClick is called for accessibility; the gesture detector decides whether the
            // touch is consumed.
            view.performClick();
            return gestureDetector.onTouchEvent(event);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop only pauses the manager, so it survives stop/start and is built once per activity
        // instance.
        if (hlsManager == null) {
            // binding.layout is the controller's anchor view.
            hlsManager = new HlsPlayerManager(binding.player, this, binding.layout);
            hlsManager.setPlayerCallback(this);
            setup(viewModel.getPath() + viewModel.getFile());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Pause, not release, so the player and its position survive until the activity returns or
        // is destroyed. The position goes to the view model, from which a recreated activity resumes.
        if (hlsManager != null) {
            viewModel.setPositionMs(hlsManager.getCurrentPosition());
            hlsManager.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The URL lookup is disposed so that its result cannot call play after destroy.
        if (urlDisposable != null) {
            urlDisposable.dispose();
        }
        // Pending auto-hide tasks are dropped so they do not touch the UI after destroy.
        hideHandler.removeCallbacksAndMessages(null);
        if (hlsManager != null) {
            hlsManager.stop();
        }
        super.onDestroy();
    }

    private void setup(String fullPath) {
        // A URL resolved before recreation is reused, so no new cache or server lookup is made.
        if (viewModel.getTempUrl() != null && !viewModel.getTempUrl().isEmpty()) {
            Timber.d("setup tempUrl : " + viewModel.getTempUrl());
            play(viewModel.getTempUrl());
            return;
        }

        // キャッシュ確認とURL取得
        urlDisposable = Observable.<String>create(subscriber -> {
            // The Realm lookup runs on the Realm thread's looper; a missing or zero-length file
            // yields an empty string, which means there is no cache.
            File file = RealmUtils.getDownloadedFile(fullPath);
            String filePath = "";
            if (file != null && file.length() != 0) {
                filePath = file.getPath();
            }
            subscriber.onNext(filePath);
        }).subscribeOn(AndroidSchedulers.from(RealmUtils.getRealmThread().getLooper()))
                .observeOn(Schedulers.computation())
                .flatMap(cacheUrl -> {
                    if (!StringUtils.nullOrBlank(cacheUrl)) {
                        // キャッシュが存在していたらそのまま渡す
                        return Observable.just(cacheUrl);
                    }

                    // URL取得
                    RapsRequest request;
                    // If the endpoint cannot be read, request stays null and is still passed to
                    // RapsObservable.getUrl.
                    try {
                        request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(),
                                StateUtils.getConnectingLandiskData().getEndPoint());
                    } catch (NullPointerException | IllegalArgumentException e) {
                        Timber.w(e);
                        request = null;
                    }
                    return RapsObservable.getUrl(request, StateUtils.getSession(), fullPath);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    // The URL is stored before playing so that a recreated activity skips the
                    // lookup.
                    viewModel.setTempUrl(url);
                    play(url);
                }, e -> {
                    Timber.w(e);
                    // Any failure in the chain ends with an error dialog instead of playback.
                    Utils.errorDlg(PlayerActivity.this, getString(R.string.err_play_movie), "PlayerActivity" + "error");
                });
    }

    private void play(String url) {
        if (url != null && !url.isEmpty() && hlsManager != null) {
            Timber.d("current position : " + viewModel.getPositionMs());
            // Content type 1 is CONTENT_TYPE_FILE, so the extractor builder is used even for
            // server URLs; the controller is requested, and playback starts from the stored
            // position.
            hlsManager.play(url, 1, true, viewModel.getPositionMs());
            binding.zoomLayout.fitSize();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no inflated items shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestSizeChange() {

    }

    @Override
    public void onPlayerIdle() {

    }

    @Override
    public void onPlayerBuffering() {
        // Hidden again by the start, pause, stop and end callbacks.
        binding.progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerDisplay() {

    }

    @Override
    public void onGetFps(final int fps) {

    }

    @Override
    public void onGetBitrate(final int bitrate) {

    }

    @Override
    public void onPlayerStart() {
        binding.progress.setVisibility(View.INVISIBLE);
        // The UI is re-synced with the full-screen flag on every start or pause, so the controls
        // appear or stay hidden to match it.
        toggleUi(!viewModel.isFullScreen());
        setKeepScreenOn(true);
    }

    @Override
    public void onPlayerPause() {
        binding.progress.setVisibility(View.INVISIBLE);
        toggleUi(!viewModel.isFullScreen());
        setKeepScreenOn(false);
    }

    @Override
    public void onPlayerStop() {
        binding.progress.setVisibility(View.INVISIBLE);
        setKeepScreenOn(false);
    }

    @Override
    public void onPlayerEnd() {
        binding.progress.setVisibility(View.INVISIBLE);
        setKeepScreenOn(false);
    }

    @Override
    public void onPlayerError(int type, int position) {
        setKeepScreenOn(false);
        // The dialog cannot be cancelled, so its button is the only way out, and onDialogClicked
        // then finishes the activity.
        new DialogFragment.Builder(this)
                .requestCode(REQCODE_ERROR)
                .tag(TAG)
                .message("再生エラー")
                .negative("")
                .cancelable(false)
                .showWithAllowStateLoss();
    }

    @Override
    public void onDialogClicked(int requestCode, int which, View contentView, Bundle extra) {
        switch (requestCode) {
            case REQCODE_ERROR:
                // Every click on the error dialog's button closes the player, whatever the value
                // of which.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDialogCanceled(int requestCode, Bundle extra) {

    }

    /**
     * Toggle the UI visibility.
     * @param show true:show, false:hide
     */
    private void toggleUi(boolean show) {
        if (show) {
            // When showing, the system UI comes first and the controls 300 ms later; when hiding,
            // the order is reversed.
            showSystemUi(true);
            Utils.postToUiThreadDelayed(() -> showControlUi(true), 300L);
        } else {
            showControlUi(false);
            Utils.postToUiThreadDelayed(() -> showSystemUi(false), 300L);
        }
    }

    /**
     * Hide/display the player control view.
     * @param show true:show, false:hide
     */
    private void showControlUi(boolean show) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }

        if (hlsManager != null) {
            hlsManager.showControls(show);
        }

        if (show) {
            // Posted under TAG on hideHandler. After HIDE_DELAY it enters full screen and hides
            // the UI, unless a tap already did so.
            Utils.postDelayedUnique(TAG, hideHandler, () -> {

                if (!viewModel.isFullScreen()) {
                    viewModel.setFullScreen(true);
                    toggleUi(false);
                }
            }, HIDE_DELAY);
        }
    }
}
