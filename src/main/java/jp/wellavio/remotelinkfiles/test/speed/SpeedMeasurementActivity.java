/*
 * Measures transfer speed against the connected device. It writes a dummy file of the size typed
 * in and uploads it to the current remote directory. It then downloads it back, deletes the remote
 * copy and appends a result row. The upload and download streams emit speed values and then -1 as
 * an end marker. Each -1 switches the chain to the next stage: upload, then download, then delete.
 * The measure button is disabled while a run is in progress, and every exit path re-enables it.
 */
package jp.wellavio.remotelinkfiles.test.speed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.common.EdgeToEdgeHelper;
import jp.wellavio.remotelinkfiles.databinding.ActivitySpeedTestBinding;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class SpeedMeasurementActivity extends AppCompatActivity {
    private static final String TAG = "SpeedMeasurementActivity";
private static final String VALID_TAG_SPEED_TEST_UPDATE = "SPEED_TEST_UPDATE";
    SpeedListAdapter adapter;
    private ArrayList<SpeedData> list;
    private ActivitySpeedTestBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySpeedTestBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Edge-to-Edge 対応のセーフエリア設定
        EdgeToEdgeHelper.INSTANCE.applySafeAreaForAndroid15OrLater(binding.scrollView1, getWindow(), true);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // A new adapter is made on each resume, so rows from earlier runs are dropped.
        adapter =new SpeedListAdapter(this);
        binding.speedList.setAdapter(adapter);

        binding.measureBtn.setOnClickListener(v -> {
            binding.measureBtn.setEnabled(false);
            binding.measureBtn.setText("測定中...");
            speedTest();
        });

    }
    private void speedTest() {
        // Hides the soft keyboard, which is left open after typing the size or name.
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        final SpeedData data = new SpeedData();
        DummyFileUtils dummy = new DummyFileUtils();

        // The field must hold a whole number of MB. Zero or an unreadable value returns without measuring.
        long mb;
        try {
            mb = Long.parseLong(binding.editText.getText().toString());
        } catch (NumberFormatException e) {
            mb = 0;
        }
        if (mb == 0) {
            binding.measureBtn.setEnabled(true);
            binding.measureBtn.setText("測定開始");
            return;
        }
        File file = dummy.getSaveDummyFileToInternalStorage(getApplicationContext(), mb);
        // No file when space is short or writing fails: nothing is measured, as for zero.
        if (file == null) {
            binding.measureBtn.setEnabled(true);
            binding.measureBtn.setText("測定開始");
            return;
        }
        // The same remote path is used for the upload, the download and the delete.
        final String uploadPath = StateUtils.getAbsoluteCurrentDirectory() + "dummy.txt";
        RapsRequest mRapsRequest = new RapsRequest(
                RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode()),
                StateUtils.getConnectingLandiskData().getEndPoint()
        );
        // The label uses the raw field text: "5" becomes "5 MB".
        data.size = binding.editText.getText().toString() + " MB";
        data.name = binding.editName.getText().toString();
        // The byte length measures both transfers: 5 MB is 5,242,880 bytes.
        final long size = file.length();

        //ここら辺からrxJava
        SpeedUtils.uploadSpeedObservable(Uri.fromFile(file), size, uploadPath)
                .toFlowable(BackpressureStrategy.BUFFER)
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .flatMap(result -> {
                    // Speed values only pass when Utils.validateUniqueAction accepts them under
                    // the shared tag; values it rejects are neither shown nor stored.
                    if(result != -1) {
                        if (Utils.validateUniqueAction(VALID_TAG_SPEED_TEST_UPDATE, 10L)) {
                            runOnUiThread(() -> {
                                binding.uploadSpeedText.setText(String.valueOf(result));
                                // The upload speed is recorded on the UI thread, inside the same
                                // runnable that updates the text.
                                data.uploadSpeed = String.valueOf(result) + " Mbps";
                            });
                        }
                        return Flowable.empty();
                    } else {
                        Timber.d("download start ");
                        return SpeedUtils.downloadSpeedObservable(uploadPath, size)
                                .toFlowable(BackpressureStrategy.BUFFER);
                    }
                })
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .flatMap(result -> {
                    // The download's -1 starts the delete, so the row is added only after the
                    // remote copy is removed.
                    if(result != -1) {
                        if (Utils.validateUniqueAction(VALID_TAG_SPEED_TEST_UPDATE, 10L)) {
                            runOnUiThread(() -> binding.downloadSpeedText.setText(String.valueOf(result)));
                            // The download speed is recorded on the computation thread, outside
                            // the UI runnable.
                            data.downloadSpeed = String.valueOf(result) + " Mbps";
                        }
                        return Flowable.empty();
                    } else {
                        Timber.d("download finish");
                        // The delete uses the session held in StateUtils.
                        return RapsObservable.delete(
                                mRapsRequest,
                                StateUtils.getSession(),
                                uploadPath).toFlowable(BackpressureStrategy.BUFFER);
                    }
                })
                .observeOn(Schedulers.computation())
                .subscribe(response2 -> {
                    // The delete response is the only value that reaches this handler, and it adds
                    // the finished row.
                    Timber.d("delete complete");
                    runOnUiThread(() -> {
                        adapter.addData(data);
                        binding.measureBtn.setEnabled(true);
                        binding.measureBtn.setText("測定開始");
                    });
                }, e -> {
                    runOnUiThread(() ->{
                        binding.measureBtn.setEnabled(true);
                        binding.measureBtn.setText("測定開始");
                    });
                    // Any failure in upload, download or delete ends the run here without adding a
                    // row.
                    Utils.errorDlg(this, e.getMessage(), TAG);
                });
    }
}
