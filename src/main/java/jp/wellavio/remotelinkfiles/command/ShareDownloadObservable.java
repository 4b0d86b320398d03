/*
 * Retrieves the contents of a shared file as a String in three chained steps.
 * RapsObservable.getUrl exchanges an access key and path for a download URL, DownloadObservable
 * fetches that URL from offset 0, and writeDataObservable reads the whole body into memory. The
 * request targets the endpoint stored in StateUtils, so a connection must already exist. The inner
 * chain's Disposable is attached to the outer emitter, so disposing the returned Observable also
 * tears down the chain.
 */
package jp.wellavio.remotelinkfiles.command;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.explorer.operation.OperationException;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

import okhttp3.ResponseBody;

import timber.log.Timber;

public class ShareDownloadObservable {
    /**
     * 渡されたアクセスキーからファイルの中身を取得
     */
    public static Observable<String> shareDownload(final String accessKey, final String path) {
        return Observable.create(emitter -> {

            RapsRequest request;
            try {
                // A missing connection state (NullPointerException) or a rejected endpoint ends
                // the stream with onError before any network call.
                request = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), StateUtils.getConnectingLandiskData().getEndPoint());
            } catch (IllegalArgumentException | NullPointerException e) {
                Timber.w(e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                return;
            }
            //アクセスキーからダウンロードURL取得
            emitter.setDisposable(RapsObservable.getUrl(request, accessKey, path, 30)
                    .observeOn(Schedulers.io())
                    .flatMap(downloadUrl -> {
                Timber.d("get url " + downloadUrl);
                DownloadObservable downloadObservable = new DownloadObservable();
                //ダウンロード開始、レスポンスをString化
                return downloadObservable.downloadWithUrlObservable(downloadUrl, 0L);
            })
                    .observeOn(Schedulers.io())
                    .flatMap(response -> {
                // Success is only logged. For an unsuccessful response, Retrofit's body() is null,
                // which writeDataObservable reports as a communication error.
                Timber.d("responseBody " + response.isSuccessful());
                //string化
                return writeDataObservable(response.body());
            })
                    .observeOn(Schedulers.io())
                    .subscribe(emitter::onNext, throwable -> {
                Timber.w(throwable);
                if (!emitter.isDisposed()) {
                    emitter.onError(throwable);
                }
            }));

        });
    }

    /*
    サーバーからのレスポンスのrespone bodyをString化する処理
    @param responseBody
     */
    private static Observable<String> writeDataObservable(final ResponseBody responseBody) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                if (responseBody == null) {
                    Timber.d("body is null");
                    if (!emitter.isDisposed()) {
                        emitter.onError(new OperationException("通信エラー"));
                    }
                    return;
                }
                InputStream inputStream = null;
                try {
                    //15Kbytes
                    byte[] data = new byte[15*1024];
                    inputStream = responseBody.byteStream();
                    int count;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    while ((count = inputStream.read(data)) != -1) {
                        buffer.write(data, 0, count);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    emitter.onNext(buffer.toString());

                } catch (IOException e) {
                    Timber.w(e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                } finally {
                    // A failure while closing is reported through onError, even after the value
                    // has already been emitted.
                    try {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        Timber.w(e);
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }
                }
            }
        });
    }
}
