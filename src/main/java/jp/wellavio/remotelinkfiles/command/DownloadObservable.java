/*
 * Downloads a file over HTTP through a Retrofit service and streams the body into a local file
 * while reporting progress. downloadWithUrlObservable wraps the asynchronous Retrofit call in an
 * Observable that emits the single Response and cancels the call when disposed; the offset is
 * handed to ServiceGenerator when the service is built. writeDataObservable appends the body to
 * the target file, emits a progress pair after each buffer and a {-1, -1} marker on completion,
 * and closes the body and streams on every path. Its first emitted array is a shared control
 * object: a subscriber that sets its first element stops the copy loop.
 */
package jp.wellavio.remotelinkfiles.command;

import android.net.Uri;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.download.FileDownloadService;
import jp.wellavio.remotelinkfiles.command.download.ServiceGenerator;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationException;
import jp.wellavio.remotelinkfiles.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/*
downloadファイルに関する共通処理
 */
public class DownloadObservable {
    //urlからのダウンロード
    public Observable<Response<ResponseBody>> downloadWithUrlObservable(final String requestUrl, final long offset) {
        // Emits one Response and never calls onComplete, so consumers flatMap on the single item.
        return Observable.create(emitter -> {
            Call<ResponseBody> downloadCall = createDownloadCall(requestUrl, offset);
            // Disposing the subscription cancels the in-flight Retrofit call.
            emitter.setCancellable(downloadCall::cancel);
            downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // When nobody is subscribed any more, both bodies are closed so the unread
                // response does not hold its connection.
                if (emitter.isDisposed()) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    if (response.errorBody() != null) {
                        response.errorBody().close();
                    }
                    return;
                }
                emitter.onNext(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.w(t);
                // Failures arriving after disposal are logged but not delivered.
                if (!emitter.isDisposed()) {
                    emitter.onError(t);
                }
            }

            });
        });
    }
    //downloadFileWithDynamicUrlAsyncの呼び出し
    private Call<ResponseBody> createDownloadCall(final String requestUrl, final long offset) {
        FileDownloadService downloadService = ServiceGenerator.createService(
                FileDownloadService.class, offset);
        return downloadService.downloadFileWithDynamicUrlAsync(requestUrl);
    }
    /*
    download処理
    @param responseBody
    @param path ダウンンロードするファイルの(ローカル)パス
     */
    public Observable<Integer[]> writeDataObservable(final ResponseBody responseBody, final File path, final long contentLength, final long totalSize, int writeBufferSize) {
        return Observable.create(emitter -> {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // Counting starts from the bytes already accounted for. For example, contentLength
            // 1000 with a 500-byte body gives maxCount 1500, and the first 100-byte read moves
            // offset to 1100.
            long offset = contentLength;
            //progress[0]にnull以外が入るとキャンセル扱い
            Integer[] progress = new Integer[]{null, null};
            // This array is emitted first and stays shared. A subscriber that keeps it and writes
            // a non-null value into [0] stops the loop, and then no completion marker is sent.
            emitter.onNext(progress);
            Integer[] downloadComplete = new Integer[]{-1, -1};
            if (responseBody == null) {
                Timber.d("body is null");
                // A null body is treated as complete only if the bytes already present equal
                // totalSize; otherwise it is an error.
                if (offset == totalSize) {
                    emitter.onNext(downloadComplete);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new OperationException("エラー"));
                }
                return;
            }
            try {
                try {
                    byte[] data = new byte[writeBufferSize];
                    long maxCount = responseBody.contentLength() + contentLength;


                    inputStream = responseBody.byteStream();

                    // Mode "wa" appends, so bytes from a resumed request follow the existing
                    // content.
                    outputStream = RLFApplication.getInstance().getApplicationContext()
                            .getContentResolver().openOutputStream(Uri.fromFile(path), "wa");

                    int count;

                    while (progress[0] == null) {
                        count = inputStream.read(data);
                        // End of stream (-1) also logs "canceled", but progress[0] is still null,
                        // so the completion marker is emitted after the loop.
                        if (count == -1 || progress[0] != null) {
                            Timber.d("download is canceled.");
                            break;
                        }
                        outputStream.write(data, 0, count);
                        offset += count;
                        // The byte count and the total are passed to Utils.get4ProgressSize, and
                        // its two ints are emitted as the progress pair.
                        int[] sizePair = Utils.get4ProgressSize(offset, maxCount);
                        //convert to Integer[]
                        emitter.onNext(new Integer[] {sizePair[0], sizePair[1]});
                    }
                    outputStream.flush();
                    if (progress[0] == null) {//download complete
                        emitter.onNext(downloadComplete);
                    }

                } catch (IOException e) {
                    Timber.w(e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                Timber.w(e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

        });
    }
}
