/*
 * Measures transfer speed to the connected device by running an upload or a download and turning
 * each progress report into a rate. uploadObservable wraps the callback-based RapsRequest upload
 * as a stream of {bytes done, total} arrays, and signals the end with a {-1, -1} marker instead of
 * completing. uploadSpeedObservable divides each byte count by the time elapsed since it
 * subscribed. downloadSpeedObservable chains a URL request, an HTTP download and a file write into
 * arrays of the same kind, and then applies the same rate formula. Both rate streams report the
 * end of a transfer as -1.
 */
package jp.wellavio.remotelinkfiles.test.speed;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import jp.wellavio.rapscommunicatelib.RapsException;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.response.callback.UploadCallback;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.DownloadObservable;
import jp.wellavio.remotelinkfiles.command.RapsObservable;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.DownloadFragment;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.UploadFragment;
import jp.wellavio.remotelinkfiles.utils.DocumentFileUtils;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.TimeUtils;

import timber.log.Timber;

public class SpeedUtils {

    /**
     * The start time is taken at subscription, so each emitted rate is the average since the
     * upload began, not the rate of the latest chunk. setDisposable ties the inner subscription to
     * this observable, so disposing this one disposes that too.
     */
    public static Observable<Float> uploadSpeedObservable(Uri uri, long fileSize, String destFile) {

        return Observable.create(emitter -> {

            Date start = new Date();

            emitter.setDisposable(uploadObservable(uri, fileSize, destFile)
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .onBackpressureBuffer()
                    .observeOn(Schedulers.computation())
                    .subscribe(values -> {
                        // The {-1, -1} marker from onComplete is passed on as -1 so the consumer
                        // can tell the upload ended; this stream itself is never completed.
                        if (values[0] == -1) {
                            emitter.onNext(-1F);
                        } else {
                            Date endUnit = new Date();
                            long diff = endUnit.getTime() - start.getTime();
                            // Average rate in MB/s: bytes divided by milliseconds is done in long
                            // arithmetic, which drops the fraction and gives KB/s, and /1000 turns
                            // that into MB/s. For example 5,000,000 bytes after 2,000 ms gives
                            // 2,500, emitted as 2.5.
                            emitter.onNext((float) (values[0] / diff) / 1000);//KB/mS=MB/S
                        }
                    }, error -> emitter.onError(error)));

        });
    }

    /**
     * Emits {bytes uploaded so far, fileSize} on each progress callback and {-1, -1} on
     * completion. A transport failure or a RAPS status code arrives as an error. onCancel emits
     * nothing, so a cancelled upload leaves the stream open.
     */
    public static Observable<Long[]> uploadObservable(Uri uri, long fileSize, String destFile) {

        return Observable.create(subscriber -> {

            RapsRequest rapsRequest = new RapsRequest(RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode()), StateUtils.getConnectingLandiskData().getEndPoint());

            String fullPath = StateUtils.getSession();

            // The chunk size is picked from the file size by UploadFragment and set on the request
            // before the upload starts.
            long unitSize = UploadFragment.getUploadUnitSize(fileSize);

            String uploadDate = TimeUtils.convert2String(new Date(), "RAPS_DATE_FORMAT_ALIAS");

            rapsRequest.setUploadSize(unitSize);

            // A one-element array so the anonymous callback can update it; it holds the cumulative
            // size reported by the last finished unit.
            final long totalUploadedSize[] = new long[1];

            rapsRequest.upload(RLFApplication.getInstance(), fullPath, destFile, uri, uploadDate, fileSize, 0L, new UploadCallback() {
                @Override
                public void onError(Throwable e) {
                    subscriber.onError(e);
                }

                @Override
                public void onUnitFinish(SimpleResponseData baseResponseData, long uploadedSize) {
                    totalUploadedSize[0] = uploadedSize;
                    Timber.d("upload size:" + totalUploadedSize[0] + "  total size:" + fileSize);
                }

                @Override
                public void onComplete() {
                    Timber.d("upload complete");
                    subscriber.onNext(new Long[]{-1L, -1L});
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onProgressUpdate(long uploadedSize) {
                    // Adds the progress value to the size recorded at the last finished unit, e.g.
                    // 1,048,576 from one unit plus 200,000 of progress emits {1,248,576,
                    // fileSize}.
                    subscriber.onNext(new Long[]{totalUploadedSize[0] + uploadedSize, fileSize});
                }

                @Override
                public void onRapsError(int statusCode) {
                    // The status code is wrapped in a RapsException so subscribers get it through
                    // the normal error path.
                    RapsException e = new RapsException(RLFApplication.getInstance().getApplicationContext(), statusCode);
                    subscriber.onError(e);
                }
            });
        });
    }

    public static Observable<Float> downloadSpeedObservable(String srcFile, long length) {
        return Observable.create(emitter -> {
            // Created only to reuse writeDataObservable, whose emitted arrays supply the byte
            // count used below.
            DownloadFragment downloadFragment = new DownloadFragment();

            RapsRequest rapsRequest = new RapsRequest(RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode()), StateUtils.getConnectingLandiskData().getEndPoint());

            String fullPath = StateUtils.getSession();

            // A holder array because the start time is set later inside the write step's lambda
            // and read in the subscriber.
            Date[] start = new Date[1];

            // Requests a download URL for srcFile, then opens an HTTP download on it; the file
            // write step that follows runs on the io scheduler.
            emitter.setDisposable(RapsObservable.getUrlNoTag(rapsRequest, fullPath, srcFile, 1800, false)
                    .flatMap(url -> {
                        Timber.d("url :" + url);
                        return new DownloadObservable().downloadWithUrlObservable(url, 0L);
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(response -> {

                        Timber.d("getBody");

                        //保存先ディレクトリの設定
                        final DocumentFile directory;
                        if (PrefUtils.isNotNewPermission(RLFApplication.getInstance())) {
                            directory = PrefUtils.loadWriteableDownloadFile(RLFApplication.getInstance());
                        } else {
                            directory = PrefUtils.loadDownloadFileAsDocumentFile(RLFApplication.getInstance());
                        }

                        // Timing starts only once the response is available, so the URL request
                        // and the connection setup are left out of the measured rate.
                        start[0] = new Date();

                        // 同一ファイルが存在するかチェック
                        final DocumentFile destFileSaved = DocumentFileUtils.findFile(directory, "/dummy.txt");
                        // Any file already there under this name is deleted, so each measurement
                        // writes a fresh file.
                        if (destFileSaved != null) {
                            destFileSaved.delete();
                        }

                        final DocumentFile destFile = DocumentFileUtils.createFile(directory, "/dummy");

                        if (!destFile.exists()) {
                            Timber.e("file not exist");
                        }

                        return downloadFragment.writeDataObservable(response.body(), destFile, 0, length);

                    })
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .onBackpressureBuffer()
                    .observeOn(Schedulers.computation())
                    .subscribe(values -> {
                        // A null array, a null first element or the writer's end marker {-1, -1}
                        // is reported as -1, the same marker the upload side uses.
                        if (values == null || values[0] == null || values[0] == -1) {
                            emitter.onNext(-1F);
                        } else {
                            Date endUnit = new Date();
                            // Same rate formula as the upload side, measured from the moment the
                            // write step began.
                            long diff = endUnit.getTime() - start[0].getTime();
                            emitter.onNext((float) (values[0] / diff) / 1000);//KB/mS=MB/S
                        }
                    }, error -> emitter.onError(error)));

        });
    }

}
