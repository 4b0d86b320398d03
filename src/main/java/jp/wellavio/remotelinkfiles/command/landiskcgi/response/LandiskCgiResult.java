/*
 * Completes CGI requests issued through Retrofit and passes their bodies to analyzeResponse, which
 * yields a parsed XML object or the raw string depending on the request type. The synchronous
 * result reads a Response that has already been executed; the asynchronous one enqueues the Call
 * and reports through LandiskCgiCallback. On a first SSL handshake failure, new key data is saved
 * and the application's OkHttp SSL settings are replaced on a new thread, then the request is
 * reissued once. The LandiskCgiRequest retry flag stops any further retry.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.response;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.landiskcgi.LandiskCgiConsts;
import jp.wellavio.remotelinkfiles.command.landiskcgi.request.LandiskCgiRequest;
import jp.wellavio.remotelinkfiles.utils.StateUtils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LandiskCgiResult {

    /**
     * Returns null when the status is not successful or the body cannot be read; otherwise it
     * returns whatever analyzeResponse gives, which may itself be null.
     */
    public static Object result(LandiskCgiConsts.RequestType requestType, Response<ResponseBody> response) {
        Object ret = null;

        if (response.isSuccessful()) {
            try {
                // string() reads and closes the body, so it can be consumed only once.
                String response_body = response.body().string();
                // レスポンスにはPINCODEが含まれるため内容はログに出さない
                Timber.d("response length : " + response_body.length());
                ret = analyzeResponse(requestType, response_body);
            } catch (IOException e) {
                Timber.w(e);
            }
        }
        return ret;
    }

    public static void result(LandiskCgiRequest request, LandiskCgiConsts.RequestType  requestType,  Call<ResponseBody> call, LandiskCgiCallback callback) {

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // With no callback the response is dropped unread, and onFailure likewise neither
                // reports nor retries.
                if (callback == null) return;
                try {
                    ResponseBody body = response.body();
                    // Retrofit leaves body null for non-2xx statuses, so the HTTP status message
                    // becomes the error and the error body is only logged.
                    if ( body == null) {
                        Timber.e("onResponse error : " + response.raw().message());
                        Timber.e(response.errorBody().string());
                        callback.callbackCgiError(new Exception(response.raw().message()));
                        return;
                    }

                    String response_body = body.string();
                    // レスポンスにはPINCODEが含まれるため内容はログに出さない
                    Timber.d("response length : " + response_body.length());
                    // respObj is null when XML parsing failed or the type has no case in
                    // analyzeResponse, yet it is still reported as complete, so callbacks must
                    // check it.
                    Object respObj = analyzeResponse(requestType, response_body);
                    callback.callbackCgiComplete(requestType, respObj);

                } catch (IOException e) {
                    // String型にうまく変換できない場合
                    Timber.w(e);
                    // The error callback receives null here, so implementations must not assume a
                    // non-null Throwable.
                    callback.callbackCgiError(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback == null) return;
                Timber.w(t);
                // Only a handshake failure on a first attempt is retried; any other failure, or a
                // handshake failure after the retry flag is set, goes straight to
                // callbackCgiError.
                if (t instanceof javax.net.ssl.SSLHandshakeException) {
                    if (request.isRetry() == false)  {
                        retry(request, requestType, callback);
                        return;
                    }
                }
                if (callback != null) {
                    callback.callbackCgiError(t);
                }
            }
        });
    }

    // SSLハンドシェイクエラー発生時の再取り込み処理
    private static void retry(LandiskCgiRequest request,  LandiskCgiConsts.RequestType requestType, LandiskCgiCallback callback) {
        // 1回だけリトライする
        Thread thread = new Thread(() -> {

            // The retry takes the endpoint and PIN code from the current connection state, not
            // from the failed call.
            String end_point = StateUtils.getConnectingLandiskData().getHttpEndPoint();
            String pincode = StateUtils.getPincode();

            // When saving fails, the error is reported from this worker thread rather than the
            // thread Retrofit calls back on, and nothing is reissued.
            if (SslUtils.saveSSLKeyData(end_point, pincode, true, 0) == false) {
                // 証明書保存失敗
                callback.callbackCgiError(new javax.net.ssl.SSLHandshakeException("SSL Key save error"));
                return;
            }
            // The new socket factory, trust manager and hostname verifier are installed before the
            // reissue below, so the reissued call uses the newly saved key data.
            RLFApplication.getInstance().setOkHttpClientSSLSetting(SslUtils.getSSLSocketFactory(pincode),  SslUtils.getTrustManager(), SslUtils.getHostnameVerifier());

            // Set before reissuing because onFailure reads isRetry: a second handshake failure on
            // this request is reported instead of retried again.
            request.setRetry(true);
            // retry call
            switch (requestType) {
                case check_init: // setlandisk 初期状態確認
                    request.check_init(pincode, callback);
                    break;
                case regist_new: // setlandisk 設定変更
                    request.regist_new(pincode, callback);
                    break;
                case check_current: // dtset 状態確認
                    request.check_current(pincode, callback);
                    break;
                case remoteui_logoff:  // remoteui
                    // The logoff retry reports its result through the original callback.
                    request.remoteui_logout(callback);
                    break;
                // get_key and other types are not reissued; the handshake error is reported for them.
                case get_key:
                // remoteui also lands here, since it has no case of its own in this switch.
                default:
                    callback.callbackCgiError(new SSLHandshakeException("SSL handshake error"));
                    break;
            }
        });

        thread.start();
    }

    /**
     * check_init, regist_new and check_current are parsed into their XML data classes; get_key,
     * remoteui and remoteui_logoff return the body string unchanged; any other type leaves the
     * result null.
     */
    public static Object analyzeResponse(LandiskCgiConsts.RequestType requestType, String response_body) {
        Object analyzeResp = null;

        switch(requestType) {
            case check_init: // setlandisk 初期状態確認
                analyzeResp = AnalyzeResponse.analyzeCheckInitResponse(response_body);
                break;
            case regist_new: // setlandisk 設定変更
                analyzeResp = AnalyzeResponse.analyzeRegistNewResponse(response_body);
                break;
            case check_current: // dtset 状態確認
                analyzeResp = AnalyzeResponse.analyzeCheckCurrentResponse(response_body);
                break;
            case remoteui_logoff:
                analyzeResp = response_body;
                break;
            case get_key:  // レスポンスをそのまま返す
                analyzeResp = response_body;
                break;
            case remoteui:
                analyzeResp = response_body;
                break;
        }
        return analyzeResp;
    }
}
