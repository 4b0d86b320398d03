/*
 * Sends requests to the connected device's pincode CGI, public key CGI and remote UI through the
 * LandiskCgi Retrofit interface. For each command, a private builder creates a fresh Retrofit
 * instance and Call. An asynchronous variant hands this object, the RequestType, the Call and the
 * caller's callback to LandiskCgiResult. A blocking variant executes the Call and casts the object
 * LandiskCgiResult parses to the expected type. Pins are normalized through Rl3UtilPinCode before
 * they are sent.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.landiskcgi.LandiskCgiConsts;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.LandiskCgiCallback;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.LandiskCgiResult;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.CheckCurrentResponseData;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.CheckInitResponseData;
import jp.wellavio.remotelinkfiles.command.landiskcgi.response.data.RegistNewResponseData;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import timber.log.Timber;

public class LandiskCgiRequest {

    /**
     * Retry flag that this class only stores and returns; LandiskCgiResult receives this object
     * with each asynchronous call.
     */
    private boolean isRetry = false;

    /**
     * LANDISK CGI 用の OkHttpClient
     */
    private OkHttpClient mOkHttpClient;


    /**
     * LANDISK に Request を送るEndPoint
     */
    private String mEndPoint;

    /**
     * Derives a client from the shared application client with a 30-second read timeout, leaving
     * the shared client unchanged. It targets the HTTPS endpoint of the current connection, which
     * must already be set in StateUtils.
     */
    public LandiskCgiRequest() {
        OkHttpClient baseOkHttpClient = RLFApplication.getInstance().getOkHttpClient();

        //読み込みタイムアウトを30秒に設定
        mOkHttpClient = baseOkHttpClient.newBuilder().readTimeout(30, TimeUnit.SECONDS).build();

        //https
        mEndPoint = StateUtils.getConnectingLandiskData().getHttpsEndPoint();
    }

    /**
     * Uses the given client and endpoint as they are, with no timeout change.
     */
    public LandiskCgiRequest(OkHttpClient okHttpClient, String endPoint) {
        this.mOkHttpClient = okHttpClient;
        this.mEndPoint = endPoint;
    }

    /**
     * ピンコードをデフォルト型に変更する
     */
    private String getDefaultPincode(String pin) {
        // Passes the pin through Rl3UtilPinCode and returns its strPinCode field; every
        // pincode.cgi command sends this form rather than the raw pin.
        Rl3UtilPinCode rl3UtilPinCode = new Rl3UtilPinCode(pin);
        return rl3UtilPinCode.strPinCode;
    }

    /**
     * Serializes an object to XML with Simple XML. A serialization failure is only logged, and
     * whatever reached the buffer, possibly nothing, is returned decoded with the platform default
     * charset.
     */
    private String requestTransferString(Object obj) {
        Serializer serializer = new Persister();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            serializer.write(obj, baos);
        } catch (Exception e) {
            Timber.w(e);
        }

        return baos.toString();
    }

    /**
     * A new Retrofit is built on every call, so a changed endpoint field applies to the next
     * request; the RxJava2 adapter is registered, but the interface methods here return plain
     * Calls.
     */
    private Retrofit getSimpleRetrofitAdapter() {
        return new Retrofit.Builder()
                .baseUrl(mEndPoint)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkHttpClient)
                .build();
    }

    /**
     * Builds the key.cgi GET that both the asynchronous and the blocking key_cgi use.
     */
    private Call<ResponseBody> getCallKeyCgi() {
        Retrofit retrofit = getSimpleRetrofitAdapter();

        LandiskCgi service = retrofit.create(LandiskCgi.class);
        Timber.d("call get_key");
        Call<ResponseBody> call = service.getKey();
        Timber.d(call.request().url().toString());
        return call;
    }

    /**
     * Public Key.cgi を取得する
     */
    public void key_cgi(LandiskCgiCallback callback) {
        Call<ResponseBody> call = getCallKeyCgi();
        LandiskCgiResult.result(this, LandiskCgiConsts.RequestType.get_key, call, callback);
    }

    /**
     * Public Key.cgi を取得する(同期処理)
     */
    public byte[] key_cgi() {
        // Blocks until the response arrives and reads the whole body into memory. It returns null
        // both when the body is null and on an IOException, so callers cannot tell those cases
        // apart.
        Call<ResponseBody> call = getCallKeyCgi();
        ResponseBody responseBody;
        try {
            responseBody = call.execute().body();
            if (responseBody == null) {
                return null;
            }
            return responseBody.bytes();
        } catch (IOException e) {
            Timber.w(e);
        }
        return null;
    }

    private Call<ResponseBody> getCallCheckInit(String pin) {
        String defaultPin = getDefaultPincode(pin);

        Retrofit retrofit = getSimpleRetrofitAdapter();

        LandiskCgi service = retrofit.create(LandiskCgi.class);
        Timber.d("call check_init :" + defaultPin);
        // check_init sends only the command and the normalized pin.
        Call<ResponseBody> call = service.postPincodeCgi("check_init", defaultPin);
        Timber.d(call.request().url().toString());
        return call;
    }

    /**
     * pincode.cgi の check_init を送信する
     */
    public void check_init(String pin, LandiskCgiCallback callback) {
        Call<ResponseBody> call = getCallCheckInit(pin);
        LandiskCgiResult.result(this, LandiskCgiConsts.RequestType.check_init, call, callback);
    }

    /**
     * pincode.cgi の check_init を送信する(同期処理)
     */
    public CheckInitResponseData check_init(String pin) {
        // Like the other blocking variants, this executes on the calling thread, so it belongs off
        // the main thread. It returns null when execution throws or the parsed object is not a
        // CheckInitResponseData.
        Call<ResponseBody> call = getCallCheckInit(pin);

        CheckInitResponseData data = null;
        try {
            Object object = LandiskCgiResult.result(LandiskCgiConsts.RequestType.check_init, call.execute());
            if (object instanceof CheckInitResponseData) {
                data = (CheckInitResponseData) object;
            }
        } catch (IOException e) {
            Timber.w(e);
        }

        return data;
    }

    private Call<ResponseBody> getCallCheckCurrent(String pin) {
        String defaultPin = getDefaultPincode(pin);

        Retrofit retrofit = getSimpleRetrofitAdapter();

        LandiskCgi service = retrofit.create(LandiskCgi.class);
        Timber.d("call check_current " + defaultPin);
        // check_current also sends getinfo=true, unlike check_init and regist_new.
        Call<ResponseBody> call = service.postPincodeCgi("check_current", defaultPin, true);
        Timber.d(call.request().url().toString());
        return call;

    }

    /**
     * pincode.cgi の check_current を送信する
     */
    public void check_current(String pin, LandiskCgiCallback callback) {
        Call<ResponseBody> call = getCallCheckCurrent(pin);
        LandiskCgiResult.result(this, LandiskCgiConsts.RequestType.check_current, call, callback);
    }

    /**
     * pincode.cgi の check_current を送信する(同期処理)
     */
    public CheckCurrentResponseData check_current(String pin) {
        Call<ResponseBody> call = getCallCheckCurrent(pin);

        CheckCurrentResponseData data = null;
        try {
            Object object = LandiskCgiResult.result(LandiskCgiConsts.RequestType.check_current, call.execute());
            if (object instanceof CheckCurrentResponseData) {
                data = (CheckCurrentResponseData) object;
            }
        } catch (IOException e) {
            Timber.w(e);
        }

        return data;
    }

    private Call<ResponseBody> getCallRegistNew(String pin) {
        String defaultPin = getDefaultPincode(pin);

        Retrofit retrofit = getSimpleRetrofitAdapter();

        LandiskCgi service = retrofit.create(LandiskCgi.class);
        Timber.d("call regist_new");
        Call<ResponseBody> call = service.postPincodeCgi("regist_new", defaultPin);
        Timber.d(call.request().url().toString());
        return call;

    }

    /**
     * pincode.cgi の regist_new を送信する
     */
    public void regist_new(String pin, LandiskCgiCallback callback) {
        Call<ResponseBody> call = getCallRegistNew(pin);
        LandiskCgiResult.result(this, LandiskCgiConsts.RequestType.regist_new, call, callback);
    }

    /**
     * pincode.cgi の regist_new を送信する(同期処理)
     */
    public RegistNewResponseData regist_new(String pin) {
        // Null when execution throws or the parsed object is not a RegistNewResponseData.
        Call<ResponseBody> call = getCallRegistNew(pin);

        RegistNewResponseData data = null;
        try {
            Object object = LandiskCgiResult.result(LandiskCgiConsts.RequestType.regist_new, call.execute());
            if (object instanceof RegistNewResponseData) {
                data = (RegistNewResponseData) object;
            }
        } catch (IOException e) {
            Timber.w(e);
        }

        return data;
    }

    /**
     * Remote UIへのURLにGETリクエストを送る
     */
    public Call<ResponseBody> postRemoteUICommand(String path) {
        // The path is placed into /remoteui2{command} without encoding, so it must already be an
        // encoded path fragment; a path /x gives /remoteui2/x.
        Retrofit retrofit = getSimpleRetrofitAdapter();
        LandiskCgi service = retrofit.create(LandiskCgi.class);
        Call<ResponseBody> call = service.postRemoteUiCommand(path);
        Timber.d(call.request().url().toString());

        return call;
    }

    /**
     * Remote UI ログアウト
     */
    public void remoteui_logout(LandiskCgiCallback callback) {
        ConnectingLandiskData data = StateUtils.getConnectingLandiskData();
        String command = data.getLogoffurl();
        // Without a logoff URL nothing is sent, and the callback is never invoked.
        if (command == null) {
            return;
        }

        Timber.d("call remoteui_logout");
        Call<ResponseBody> call = postRemoteUICommand(command);

        LandiskCgiResult.result(this, LandiskCgiConsts.RequestType.remoteui_logoff, call, callback);
    }

    /**
     * リモートUIが利用可能かチェックする
     */
    public boolean isEnableRemoteui() {
        // An empty path requests /remoteui2 itself. The remote UI counts as available when
        // LandiskCgiResult returns any non-null object, and an IOException counts as unavailable.
        Call<ResponseBody> call = postRemoteUICommand("");
        try {

            Object object = LandiskCgiResult.result(LandiskCgiConsts.RequestType.remoteui, call.execute());
            if (object == null) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            Timber.w(e);
        }

        return false;
    }

    public void setRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    public boolean isRetry() {
        return isRetry;
    }
}
