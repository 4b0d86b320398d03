package jp.wellavio.rapscommunicatelib.request;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wellavio.rapscommunicatelib.DebugLog;
import jp.wellavio.rapscommunicatelib.RapsConsts;
import jp.wellavio.rapscommunicatelib.request.data.AuthRequestData;
import jp.wellavio.rapscommunicatelib.request.data.CopyRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DeleteRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DisableurlRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DisconnectRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DownloadRequestData;
import jp.wellavio.rapscommunicatelib.request.data.FindRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetdirRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetinfoRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetmminfoRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetresizedimageRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetsharelistRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GeturlRequestData;
import jp.wellavio.rapscommunicatelib.request.data.MkdirRequestData;
import jp.wellavio.rapscommunicatelib.request.data.MoveRequestData;
import jp.wellavio.rapscommunicatelib.request.data.UploadRequestData;
import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;
import jp.wellavio.rapscommunicatelib.response.RapsResult;
import jp.wellavio.rapscommunicatelib.response.callback.GetmminfoCallback;
import jp.wellavio.rapscommunicatelib.response.callback.RapsBaseCallback;
import jp.wellavio.rapscommunicatelib.response.callback.UploadCallback;
import jp.wellavio.rapscommunicatelib.response.data.FindResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GetinfoResponseData;
import jp.wellavio.rapscommunicatelib.response.data.GeturlResponseData;
import jp.wellavio.rapscommunicatelib.response.data.ResultGetmminfoData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

/**
 * リクエスト送信クラス.
 */
public class RapsRequest {

    /**
     * 並列処理数の上限.
     */
    private static final int MAX_CORE_POOL_SIZE = 8;

    /**
     * インスタンス.
     */
    private OkHttpClient httpClient;

    /**
     * アドレス.
     */
    private String endPoint;

    /**
     * メディアタイプ.
     */
    private static final MediaType MEDIA_TYPE =
            MediaType.parse("application/octet-stream; charset=UTF-8");

    /**
     * アップロード時、1ユニットのアップロードサイズ.
     * (10MB初期設定)
     */
    private long uploadSize = 10 * 1024 * 1024;

    /**
     * アップロード時、1ユニットの送信バッファサイズ.
     * (15KB初期設定)
     */
    private int uploadBufferSize = 15 * 1024;

    /**
     * 非同期処理.
     */
    private ExecutorService executor;

    /**
     * Retrofitオブジェクト.
     */
    private Retrofit adapter;

    /**
     * アップロード中断用.
     */
    private boolean bCancel = false;

    /**
     * CPUのコア数をもとに、非同期の並列処理数を決定する.
     * <p>
     * (※CPUコア数の2倍を並行処理数とする)
     * <p>
     * 上限は8
     * <p>
     *
     * @param httpClient OkHttpのHttpClient. nullチェックは呼び出し元で
     * @param endPoint 接続先アドレス.　nullチェックは呼び出し元で
     * @throws NullPointerException     NullPointerException
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public RapsRequest(OkHttpClient httpClient, String endPoint)
            throws NullPointerException, IllegalArgumentException {
        // The client is kept for the dispatcher-based cancel methods, for isSameClient and for the
        // per-upload Retrofit builders. The endpoint field is read only by those upload builders.
        this.httpClient = httpClient;
        this.endPoint = endPoint;

        // CPUのコア数をもとに並行処理数を決定.
        // (※コア数の2倍を並行処理数とする)
        int corePoolSize = Runtime.getRuntime().availableProcessors() * 2;
        // The pool is twice the core count, capped at MAX_CORE_POOL_SIZE. A 2-core device gets 4
        // threads; a 6-core device would compute 12 and is cut to 8.
        if (corePoolSize > MAX_CORE_POOL_SIZE) {
            corePoolSize = MAX_CORE_POOL_SIZE;
        }
        // The fixed pool holds at most this many threads. It becomes the Retrofit callback
        // executor below and lives until shutdownExecutor.
        this.executor = Executors.newFixedThreadPool(corePoolSize);

        // リトロフィットクライアントの生成開始
        // Nullの場合は空文字にする(不正なアドレスとして例外になる)
        if (null == endPoint) {
            // Only the parameter is replaced here. The endPoint field was assigned above and keeps
            // the value passed in, and the upload builders later read that field.
            endPoint = "";
        }

        // This adapter serves every request except uploads. Simple XML handles conversion,
        // callbacks are delivered on the pool above, and requests go through the given client by
        // way of the tagging factory set next.
        Retrofit.Builder adapterBuilder;
        // リクエストデータのXML変換にSimpleXmlConverterFactoryを使用
        adapterBuilder = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(executor)
                .client(httpClient);
        // リクエストのタグに自身のCallを格納し、タグ指定でキャンセルできるようにする処理
        adapterBuilder.callFactory(new Call.Factory() {
            // Wraps the client's call factory so that every request built through this adapter
            // carries a fresh one-element Object array as its tag. The array is filled with the
            // OkHttp Call right after that call is created.
            @Override
            public Call newCall(Request request) {
                // The array starts empty because the Call that fills it does not exist yet. The
                // tag must be attached before newCall, since a built Request cannot be changed
                // afterwards.
                request = request.newBuilder().tag(new Object[]{null}).build();
                // The call comes from the wrapped client, so it is queued on that client's
                // dispatcher, which is where cancel and cancelAll look for it.
                Call call = httpClient.newCall(request);
                ((Object[]) request.tag())[0] = call;
                // The returned call's request().tag() is this same array. Arrays compare by
                // identity, so cancel(tag) matches only this exact array object.
                return call;
            }
        });

        // Retrofitオブジェクトを生成
        adapter = adapterBuilder.build();
    }

    /**
     * 全てのリクエストをリクエスト送信用のOKHttpClientから取得してキャンセルする.
     */
    public void cancelAll() {
        // まだ送信していなくて、待ち状態のリクエスト
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            // Every call of this client's dispatcher is cancelled. That includes upload calls,
            // which carry no array tag, and any calls sent through the same client by other code.
            DebugLog.d("cancelAll(en)");
            call.cancel();
        }
        // すでに送信されてレスポンスを待っているリクエスト
        for (Call call : httpClient.dispatcher().runningCalls()) {
            // Running calls include synchronous execute() calls as well as started asynchronous
            // ones. Cancelling them aborts the exchange, so their callers see an IOException or a
            // failure callback.
            DebugLog.d("cancelAll(run)");
            call.cancel();
        }
    }

    /**
     * リクエストのタグをもとにキャンセルする
     *
     * @param tag リクエストを識別するデータ
     */
    public void cancel(Object tag) {
        // まだ送信していなくて、待ち状態のリクエスト
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            // Tags from this class's adapter are arrays, whose equals is identity. Only the exact
            // object returned by an asynchronous method matches; a new array holding the same call
            // does not. The null check keeps requests without a tag from throwing.
            if (null != call.request().tag() && call.request().tag().equals(tag)) {
                DebugLog.d("cancel(en):" + tag);
                // A cancelled queued call never reaches the network; its asynchronous callback
                // receives the failure instead.
                call.cancel();
            }
        }
        // すでに送信されてレスポンスを待っているリクエスト
        for (Call call : httpClient.dispatcher().runningCalls()) {
            // The same identity match applies to calls already in flight, synchronous ones
            // included, so a blocked execute() is interrupted with an IOException.
            if (null != call.request().tag() && call.request().tag().equals(tag)) {
                DebugLog.d("cancel(run):" + tag);
                call.cancel();
            }
        }
    }

    /**
     * シャットダウン.
     */
    public void shutdownExecutor() {
        // This only stops the callback pool from accepting new tasks; tasks already submitted
        // still run. Network calls are not cancelled by it; cancelAll does that.
        if (null != executor) {
            executor.shutdown();
        }
    }

    /**
     * 同じインスタンスクラスのOKHttpClientか判定するメソッド.
     *
     * @param httpClient 比較対象のクライアント
     * @return 等しいかどうか.
     */
    public boolean isSameClient(OkHttpClient httpClient) {
        // OkHttpClient does not override equals, so this is true only for the very instance given
        // to the constructor. A client derived from it with newBuilder() does not count.
        return null != httpClient && httpClient.equals(this.httpClient);
    }

    /**
     * リクエストパラメータをXML文字列に変換するメソッド.
     *
     * @param requestData リクエストパラメータクラス
     * @return 文字列変換されたリクエストパラメータ
     */
    public static String requestTransferString(Object requestData) {
        // Serializes any Simple XML annotated object. Every request uses it for debug logging, and
        // through getUploadXml it also produces the header bytes actually sent with uploads.
        Serializer serializer = new Persister();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // On failure the stream keeps whatever was written before the exception. The result can
        // therefore be empty or a partial document, but it is never null.
        try {
            serializer.write(requestData, baos);
        } catch (Exception e) {
            // 変換失敗時はログ出力のみ
            DebugLog.printStackTrace(e);
        }
        // Decodes with the platform default charset, which on Android is UTF-8.
        return baos.toString();
    }


    // ============================================================
    // リクエスト送信メソッド (publicメソッド)
    // Call<ResponseBody> で、レスポンスを直接受け取り変換している。
    // ============================================================

    // ------------------------------------------------------------
    // getinfo API / 接続状態取得
    // ------------------------------------------------------------

    /**
     * 情報取得リクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param listener リスナ
     */

    public void getinfo(final RapsBaseCallback listener) {
        // Asynchronous getinfo returns no tag, unlike the other asynchronous methods, so
        // cancel(tag) cannot target it; cancelAll still reaches it.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetinfoRequestData requestData = new GetinfoRequestData();
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetinfo(requestData);
        // This method never starts the call itself. The unstarted call goes to RapsResult.result
        // together with the request type and the listener.
        RapsResult.result(RapsConsts.RequestType.getinfo, call, listener);
    }

    /**
     * 情報取得リクエストをおこなうメソッド.<br>
     * <p>
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @return レスポンスオブジェクト
     */
    public GetinfoResponseData getinfo() {
        // Retrofitオブジェクト取得
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();

        // リクエストデータ設定
        GetinfoRequestData requestData = new GetinfoRequestData();
        DebugLog.i(requestTransferString(requestData));

        // Callbackデータ設定
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetinfo(requestData);

        // リクエスト実施
        Object responseData;
        try {
            // execute() blocks the calling thread until the reply arrives. Synchronous methods
            // therefore must not run on the Android main thread, where network I/O throws
            // NetworkOnMainThreadException.
            responseData = RapsResult.result(RapsConsts.RequestType.getinfo, call.execute());
        } catch (IOException e) {
            // Transport failures, including cancellation through cancel or cancelAll, return null
            // here, just as an unexpected result type does. Callers cannot tell the two apart.
            DebugLog.printStackTrace(e);
            return null;
        }

        // 結果判定
        GetinfoResponseData resultData;
        // RapsResult.result returns a plain Object. Anything other than GetinfoResponseData, null
        // included, becomes null here.
        if (responseData instanceof GetinfoResponseData) {
            resultData = (GetinfoResponseData) responseData;
        } else {
            return null;
        }

        // 結果取得
        return resultData;
    }


    // ------------------------------------------------------------
    // auth API /　認証
    // ------------------------------------------------------------

    /**
     * セッション情報取得の為のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param userId         ユーザID
     * @param password       パスワード
     * @param device_id      デバイスID
     * @param device_display デバイス表示名
     * @return レスポンスデータ
     */
    public SimpleResponseData auth(String userId, String password
            , String device_id, String device_display) {
        // Follows the same steps as the synchronous getinfo: build, log, execute, then return the
        // SimpleResponseData, or null on an IOException or a different result type.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        AuthRequestData requestData = new AuthRequestData();
        // setUser receives all four values in one call. The request-data object is new on every
        // invocation, so concurrent auth calls share no request state.
        requestData.setUser(userId, password, device_id, device_display);

        DebugLog.i(requestTransferString(requestData));

        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getAuth(requestData);
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.auth, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }

    /**
     * セッション情報取得の為のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で実行。</strong><br>
     *
     * @param userId         ユーザID
     * @param password       パスワード
     * @param device_id      デバイスID
     * @param device_display デバイス表示名
     * @param listener       リスナ
     * @return リクエストのタグ
     */
    public Object auth(final String userId, final String password,
                       final String device_id, final String device_display,
                       final RapsBaseCallback listener) {
        // Unlike the synchronous overload, this returns at once with the tag. Passing that tag to
        // cancel aborts the request whether it is still queued or already sent.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        AuthRequestData requestData = new AuthRequestData();
        requestData.setUser(userId, password, device_id, device_display);

        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getAuth(requestData);
        RapsResult.result(RapsConsts.RequestType.auth, call, listener);
        // request() on a Retrofit call creates the underlying OkHttp call through the adapter's
        // tagging factory if it does not yet exist, so the returned tag is the array holding that
        // call.
        return call.request().tag();
    }


    // ------------------------------------------------------------
    // disconnect API / 切断
    // ------------------------------------------------------------

    /**
     * セッション切断のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param listener リスナ
     * @param sid      セッションID
     * @return リクエストのタグ
     */
    public Object disconnect(String sid, final RapsBaseCallback listener) {
        // Disconnect logs no XML, unlike the other operations. Otherwise it matches the
        // asynchronous auth and returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        DisconnectRequestData requestData = new DisconnectRequestData(sid);

        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getDisconnect(requestData);
        RapsResult.result(RapsConsts.RequestType.disconnect, call, listener);
        return call.request().tag();
    }

    /**
     * セッション切断のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @return レスポンスデータ
     */
    public SimpleResponseData disconnect(String sid) {
        // In the synchronous form, a transport failure and a result that is not a
        // SimpleResponseData both give null.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        DisconnectRequestData requestData = new DisconnectRequestData(sid);

        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getDisconnect(requestData);
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.disconnect,call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }


    // ------------------------------------------------------------
    // getsharelist API / 共有リスト取得
    // ------------------------------------------------------------

    /**
     * 共有リスト取得のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param listener リスナ
     * @param sid      セッションID
     * @return リクエストのタグ
     */
    public Object getsharelist(String sid, final RapsBaseCallback listener) {
        // Asynchronous share-list request; the tag it returns can be passed to cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetsharelistRequestData requestData = new GetsharelistRequestData(sid);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetsharelist(requestData);
        RapsResult.result(RapsConsts.RequestType.getsharelist, call, listener);
        return call.request().tag();
    }

    /**
     * 共有リスト取得のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @return レスポンスデータ
     */
    public SimpleResponseData getsharelist(String sid) {
        // Here the call is created before the XML is logged. The order does not matter, because
        // creating a call does not send it.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetsharelistRequestData requestData = new GetsharelistRequestData(sid);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetsharelist(requestData);
        DebugLog.i(requestTransferString(requestData));
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.getsharelist, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }


    // ------------------------------------------------------------
    // getdir API / ディレクトリ情報取得
    // ------------------------------------------------------------

    /**
     * パスのファイル・フォルダ情報を取得するためのリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     * @param sid セッションID
     * @param path パス
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object getdir(String sid, String path, final RapsBaseCallback listener) {
        // Delegates with a null option, which the four-argument overload passes straight to
        // setOption.
        return getdir(sid, path, null, listener);
    }

    /**
     * パスのファイル・フォルダ情報を取得するためのリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     * @param sid セッションID
     * @param path パス
     * @param option リクエストオプション
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object getdir(String sid, String path, OptionData option,
                         final RapsBaseCallback listener) {
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetdirRequestData requestData = new GetdirRequestData(sid, path);
        // The option is set unconditionally, null included, whereas the synchronous overload skips
        // setOption for null.
        requestData.setOption(option);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetdir(requestData);
        RapsResult.result(RapsConsts.RequestType.getdir, call, listener);
        return call.request().tag();
    }

    /**
     * Synchronous getdir without options. Unlike most synchronous methods here, it lets
     * IOException reach the caller instead of returning null.
     */
    public GetdirResponseData getdir(String sid, String path)
            throws IOException {
       // The cast selects the synchronous OptionData overload. Without it, null would also fit
       // getdir(String, String, RapsBaseCallback), and the call would not compile because it is
       // ambiguous.
       return getdir(sid, path, (OptionData) null);
    }

    /**
     * Synchronous getdir with an optional OptionData. Network and cancellation failures propagate
     * as IOException, while a result that RapsResult does not turn into GetdirResponseData gives
     * null.
     */
    public GetdirResponseData getdir(String sid, String path, OptionData option)
            throws IOException {
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetdirRequestData requestData = new GetdirRequestData(sid, path);
        if (null != option) {
            requestData.setOption(option);
        }
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetdir(requestData);
        Object responseData = RapsResult.result(RapsConsts.RequestType.getdir, call.execute());
        if (responseData instanceof GetdirResponseData) {
            return (GetdirResponseData)responseData;
        }
        return null;
    }

    // ------------------------------------------------------------
    // find API / ファイル・フォルダ検索
    // ------------------------------------------------------------

    /**
     * ファイル・フォルダ検索のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     パス
     *
     * @param listener リスナー
     * @return tag
     */
    public Object find(String sid, String path, final RapsBaseCallback listener) {
        // Delegates with a null option; unlike getdir, the four-argument find skips setOption when
        // the option is null.
        return find(sid, path, null, listener);
    }

    /**
     * ファイル・フォルダ検索のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     パス
     * @param option   オプション
     * @param listener リスナー
     * @return tag
     */
    public Object find(String sid, String path, OptionData option
            , final RapsBaseCallback listener) {
        // Asynchronous find; it returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        FindRequestData requestData = new FindRequestData(sid, path);
        // Both find overloads apply the option only when it is non-null.
        if (null != option) {
            requestData.setOption(option);
        }
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getFind(requestData);
        RapsResult.result(RapsConsts.RequestType.find, call, listener);
        return call.request().tag();
    }

    /**
     * ファイル・フォルダ検索のリクエストをおこなうメソッド.<br>
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     パス
     * @return レスポンスデータ
     */
    public FindResponseData find(String sid, String path) {
        // The cast again selects the synchronous three-argument find over find(String, String,
        // RapsBaseCallback).
        return find(sid, path, (OptionData) null);
    }

    /**
     * ファイル・フォルダ検索のリクエストをおこなうメソッド.<br>
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     パス
     * @param option   オプション
     * @return レスポンスデータ
     */
    public FindResponseData find(String sid, String path, OptionData option) {
        // Returns FindResponseData or null. An IOException is logged and swallowed here, unlike in
        // the synchronous getdir.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        FindRequestData requestData = new FindRequestData(sid, path);
        if (null != option) {
            requestData.setOption(option);
        }
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getFind(requestData);
        DebugLog.i(requestTransferString(requestData));
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.find, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        FindResponseData resultData;
        if (responseData instanceof FindResponseData) {
            resultData = (FindResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }

    // ------------------------------------------------------------
    // mkdir API / フォルダ作成
    // ------------------------------------------------------------

    /**
     * フォルダ作成のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param listener リスナ
     * @param sid セッションID
     * @param path 作成したいフルパスを指定する。
     * @return リクエストのタグ
     */
    public Object mkdir(String sid, String path, final RapsBaseCallback listener) {
        // Asynchronous mkdir for the full path given; it returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        MkdirRequestData requestData = new MkdirRequestData(sid, path);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getMkdir(requestData);
        RapsResult.result(RapsConsts.RequestType.mkdir, call, listener);
        return call.request().tag();
    }

    /**
     * フォルダ作成のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid セッションID
     * @param path 作成したいフルパスを指定する。
     * @return レスポンスデータ
     */
    public SimpleResponseData mkdir(String sid, String path) {
        // Synchronous mkdir; a transport failure and an unexpected result type both give null.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        MkdirRequestData requestData = new MkdirRequestData(sid, path);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getMkdir(requestData);
        DebugLog.i(requestTransferString(requestData));
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.mkdir, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }

    // ------------------------------------------------------------
    // getmminfo API / メディアファイル情報取得
    // ------------------------------------------------------------

    /**
     * 指定されたパスのメディアファイル情報を取得するメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     * @param sid セッションID
     * @param path メディアファイル情報を取得するパス
     * @param context コンテキスト
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object getmminfo(String sid, String path, Context context,
                            final GetmminfoCallback listener) {
        // Results go to a GetmminfoCallback through RapsResult.resultGetmminfo rather than the
        // generic result method. The context and a flattened form of the path go along with them.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetmminfoRequestData requestData = new GetmminfoRequestData(sid, path);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetmminfo(requestData);
        // Slashes in the path become underscores, so "/photos/trip/a.jpg" turns into
        // "_photos_trip_a.jpg". A null path throws NullPointerException here, after the call has
        // already been created.
        RapsResult.resultGetmminfo(call, path.replace("/", "_"), context, listener);
        return call.request().tag();
    }

    /**
     * 指定されたパスのメディアファイル情報を取得するメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid セッションID
     * @param path メディアファイル情報を取得するパス
     * @param context コンテキスト
     * @return レスポンスデータ
     */
    public ResultGetmminfoData getmminfo(String sid, String path, Context context) {
        // Uses the same flattening as the asynchronous overload. The executed reply goes to
        // RapsResult.resultGetmminfo, whose value is returned as is; an IOException gives null.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetmminfoRequestData requestData = new GetmminfoRequestData(sid, path);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGetmminfo(requestData);

        DebugLog.i(requestTransferString(requestData));
        String savePath = path.replace("/", "_");
        try {
            return RapsResult.resultGetmminfo(call.execute(), savePath, context);
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
        }
        return null;
    }


    // ------------------------------------------------------------
    // copy API / ファイルコピー
    // ------------------------------------------------------------

    /**
     * ファイル・フォルダのコピーのリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid          セッションID
     * @param srcpath      コピー元のパスを指定。
     * @param targetpath   コピー先のパスを指定。
     * @return レスポンスデータ
     */
    public SimpleResponseData copy(String sid, String srcpath, String targetpath) {
        // Synchronous copy from srcpath to targetpath; a transport failure and an unexpected
        // result type both give null.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        CopyRequestData requestData = new CopyRequestData(sid, srcpath, targetpath);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getCopy(requestData);
        DebugLog.i(requestTransferString(requestData));
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.copy, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }

    /**
     * ファイル・フォルダのコピーのリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     * @param sid          セッションID
     * @param srcpath      コピー元のパスを指定。
     * @param targetpath   コピー先のパスを指定。
     * @param listener     リスナ
     * @return リクエストのタグ
     */
    public Object copy(String sid, String srcpath, String targetpath,
                       final RapsBaseCallback listener) {
        // Asynchronous copy; it returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        CopyRequestData requestData = new CopyRequestData(sid, srcpath, targetpath);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getCopy(requestData);
        RapsResult.result(RapsConsts.RequestType.copy, call, listener);
        return call.request().tag();
    }

    // ------------------------------------------------------------
    // move API / ファイル移動
    // ------------------------------------------------------------

    /**
     * ファイル移動のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid          セッションID
     * @param srcpath      移動元のパスを指定。
     * @param targetpath   移動先のパスを指定。
     * @return レスポンスデータ
     */
    public SimpleResponseData move(String sid, String srcpath, String targetpath) {
        // Synchronous move from srcpath to targetpath; it returns null on an IOException or when
        // the result is not a SimpleResponseData.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        MoveRequestData requestData = new MoveRequestData(sid, srcpath, targetpath);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getMove(requestData);
        DebugLog.i(requestTransferString(requestData));
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.move, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }

    /**
     * ファイル移動のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid          セッションID
     * @param srcpath      移動元のパスを指定。
     * @param targetpath   移動先のパスを指定。
     * @param listener     リスナ
     * @return リクエストのタグ
     */
    public Object move(String sid, String srcpath, String targetpath,
                       final RapsBaseCallback listener) {
        // Asynchronous move; it returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        MoveRequestData requestData = new MoveRequestData(sid, srcpath, targetpath);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getMove(requestData);
        DebugLog.i(requestTransferString(requestData));
        RapsResult.result(RapsConsts.RequestType.move, call, listener);
        return call.request().tag();
    }

    // ------------------------------------------------------------
    // delete API / オブジェクト削除
    // ------------------------------------------------------------

    /**
     * オブジェクト削除のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid          セッションID
     * @param path         削除するパスを指定。
     * @return レスポンスデータ
     */
    public SimpleResponseData delete(String sid, String path) {
        // Synchronous delete of the given path; it returns null on an IOException or when the
        // result is not a SimpleResponseData.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        DeleteRequestData requestData = new DeleteRequestData(sid, path);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getDelete(requestData);
        DebugLog.i(requestTransferString(requestData));
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.delete, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            return null;
        }
        SimpleResponseData resultData;
        if (responseData instanceof SimpleResponseData) {
            resultData = (SimpleResponseData) responseData;
        } else {
            return null;
        }
        // 結果取得
        return resultData;
    }

    /**
     * オブジェクト削除のリクエストをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     *
     * @param sid          セッションID
     * @param path         削除するパスを指定。
     * @param listener     リスナ
     * @return リクエストのタグ
     */
    public Object delete(String sid, String path, final RapsBaseCallback listener) {
        // Asynchronous delete; it returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        DeleteRequestData requestData = new DeleteRequestData(sid, path);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getDelete(requestData);
        DebugLog.i(requestTransferString(requestData));
        RapsResult.result(RapsConsts.RequestType.delete, call, listener);
        return call.request().tag();
    }


    // ------------------------------------------------------------
    // geturl API / URL発行
    // ------------------------------------------------------------

    /**
     * URL発行をおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     対象のパス
     * @return レスポンスデータ
     */
    public GeturlResponseData geturl(String sid, String path) {
        // The fully qualified cast selects the geturl OptionData overload, whose type differs from
        // the OptionData imported at the top. Without it, null would be ambiguous with
        // geturl(String, String, RapsBaseCallback).
        return geturl(sid, path, (jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData) null);
    }

    /**
     * URL発行をおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     対象のパス
     * @param option   オプション
     * @return レスポンスデータ
     */
    public GeturlResponseData geturl(String sid, String path,
                                     jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData option) {
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GeturlRequestData requestData = new GeturlRequestData(sid, path);
        // The synchronous geturl sets the option only when it is non-null.
        if (null != option) {
            requestData.setOption(option);
        }
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGeturl(requestData);
        Object responseData;
        try {
            responseData = RapsResult.result(RapsConsts.RequestType.geturl, call.execute());
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
           return null;
        }
        // Starting from null lets one return serve both outcomes: the GeturlResponseData, or null
        // for any other result.
        GeturlResponseData resultData = null;
        if (responseData instanceof GeturlResponseData) {
            resultData = (GeturlResponseData) responseData;
        }
        return resultData;
    }

    /**
     * URL発行をおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     対象のパス
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object geturl(String sid, String path, final RapsBaseCallback listener) {
        // The three-argument asynchronous geturl never calls setOption, not even with null.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GeturlRequestData requestData = new GeturlRequestData(sid, path);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGeturl(requestData);
        RapsResult.result(RapsConsts.RequestType.geturl, call, listener);
        return call.request().tag();
    }

    /**
     * URL発行をおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     対象のパス
     * @param option   オプション
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object geturl(String sid, String path,
                         jp.wellavio.rapscommunicatelib.request.data.geturl.OptionData option,
                         final RapsBaseCallback listener) {
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GeturlRequestData requestData = new GeturlRequestData(sid, path);
        // Set unconditionally, so a null option is handed to setOption, unlike in the synchronous
        // overload.
        requestData.setOption(option);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getGeturl(requestData);
        RapsResult.result(RapsConsts.RequestType.geturl, call, listener);
        return call.request().tag();
    }

    // ------------------------------------------------------------
    // disableurl API / URL無効化
    // ------------------------------------------------------------

    /**
     * URL無効化をおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     無効化する対象
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object disableurl(String sid, String path, final RapsBaseCallback listener) {
        // Disableurl exists only in asynchronous form; it returns the tag for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        DisableurlRequestData requestData = new DisableurlRequestData(sid, path);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getDisableurl(requestData);
        RapsResult.result(RapsConsts.RequestType.disableurl, call, listener);
        return call.request().tag();
    }


    // ------------------------------------------------------------
    // download API / ファイルダウンロード
    // ------------------------------------------------------------

    /**
     * ファイルダウンロードをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     ダウンロードするパス
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object download(String sid, String path, final RapsBaseCallback listener) {
        // Download exists only in asynchronous form. The reply goes to RapsResult.result with the
        // download request type, and the tag is returned for cancel.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        DownloadRequestData requestData = new DownloadRequestData(sid, path);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getDownload(requestData);
        RapsResult.result(RapsConsts.RequestType.download, call, listener);
        return call.request().tag();
    }

    // ------------------------------------------------------------
    // API共通
    // ------------------------------------------------------------
    /**
     * Retrofitオブジェクトを取得する.<br>
     *
     * @return Retrofitオブジェクト
     */
    private Retrofit getSimpleRapsRetrofitAdapter() {
        // Every non-upload method obtains the single adapter built in the constructor, so they all
        // share its tagging call factory and callback executor.
        return adapter;
    }

    // ------------------------------------------------------------
    // アップロード(ファイル) メソッド群
    // ------------------------------------------------------------


    /**
     * 任意のアップロードバッファサイズを指定するメソッド.
     * <p>
     *
     * @param uploadBufferSize アップロードバッファーサイズ(バイト指定)
     */
    public void setUploadBufferSize(final int uploadBufferSize) {
        // Sets the read buffer used by the file upload body; the default is 15 KB (15360 bytes).
        // writeTo reads the field on every loop, so a change affects any body written afterwards.
        // The value must be positive, because a zero-length read never advances.
        this.uploadBufferSize = uploadBufferSize;
    }

    /**
     * 任意のアップロードサイズを指定するメソッド.
     * <p>
     *
     * @param uploadSize アップロードサイズ(バイト指定)
     */
    public void setUploadSize(final long uploadSize) {
        // Sets the bytes per unit; the default is 10 MB (10485760). upload() reads it when sizing
        // each unit, and the file body uses it as its read limit, so a change between units alters
        // the later units.
        this.uploadSize = uploadSize;
    }


    /**
     * アップロードをおこなうメソッド.<br>
     * offsetを都度与えて、再帰的にアップロードを実行する
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param cn           context
     * @param sid          httpセッションID
     * @param path         アップロード先パス
     * @param uri          アップロードするファイル
     * @param date         タイムスタンプの日付情報
     * @param fileSize     ファイルサイズ
     * @param offset       オフセット 0から始まる
     * @param listener     リスナ
     */

    public void upload(final Context cn, final String sid, final String path, final Uri uri
            , final String date, final long fileSize, final long offset
            , final UploadCallback listener) {
        // The cancel flag is cleared on every unit, recursive calls included. A cancelUpload only
        // counts if it arrives after this unit started and before its response is handled.
        bCancel = false;

        // 残りの追加サイズを取得
        long remainSize = fileSize - offset;

        // 今回送信するサイズ
        long addlen = this.uploadSize;
        // Worked example with the 10 MB default and a 25 MB file (26214400 bytes): offsets 0 and
        // 10485760 each send a full 10485760-byte unit, and at offset 20971520 the remaining
        // 5242880 bytes form the last unit.
        if (addlen > remainSize) {
            addlen = remainSize;
        }

        DebugLog.d("addlen :" + addlen);
        DebugLog.d("remainSize :" + remainSize);
        DebugLog.d("fileSize :" + fileSize);

        // Retrofitオプション設定
        UploadRequestData requestData = new UploadRequestData(sid, path, addlen);

        // Each unit tells the server where it belongs: the offset as a decimal string, overwrite
        // set to true, and the caller's date as the modification time.
        jp.wellavio.rapscommunicatelib.request.data.upload.OptionData optionData
                = new jp.wellavio.rapscommunicatelib.request.data.upload.OptionData();
        optionData.setOffset(String.valueOf(offset)).setOverwrite(true).setMtime(date);

        requestData.setOption(optionData);
        // Copied to a final local so the anonymous callback can use it. Inside that callback
        // uploadSize means this unit's length, not the field of the same name.
        final long uploadSize = addlen;

        // 整形したリクエストデータをバイト配列に変換
        final byte[] requestbytes = getUploadXml(requestData);

        // アップロード用のRetrofitオブジェクトを生成
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
        // The per-unit Retrofit built just above has no converter, no callback executor and no
        // tagging factory. Upload calls therefore carry no array tag, only cancelAll reaches them,
        // and on Android Retrofit delivers their callbacks on the main thread.
        try {
            // The body is lazy: nothing is read from the uri until OkHttp calls writeTo while
            // sending.
            RequestBody fileBody = getUploadRequestBody(cn, uri, requestbytes, offset, listener);
            retrofit2.Call<ResponseBody> call
                    = adapter.create(RapsApi.class).getUpload(fileBody);
            // The call is enqueued rather than executed, so upload() returns at once and the chain
            // of units continues from this callback.
            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    // まず生のレスポンスを取得
                    try {
                        // An HTTP error without a body throws IOException here, which ends in
                        // onError.
                        String result = bodyString(response);

                        // analyzeResponse pairs the parsed SimpleResponseData with an Integer
                        // error code, and only zero lets the chain continue.
                        Pair restult
                                = RapsResult.analyzeResponse(RapsConsts.RequestType.upload, result);
                        SimpleResponseData simpleResponseData
                                = (SimpleResponseData) restult.first;
                        Integer errorcode = (Integer) restult.second;

                        // エラーコードが０以外の場合はエラー
                        if (errorcode != 0) {
                            // A non-zero server error code stops the chain without onUnitFinish or
                            // onComplete.
                            listener.onRapsError(errorcode);
                            return;
                        }
                        // 結果による処理分岐
                        listener.onUnitFinish(simpleResponseData, offset + uploadSize);
                        // onUnitFinish has just received the end offset of this unit, e.g.
                        // 10485760 after the first 10 MB. The unit is the last one when its length
                        // equals what remained, as the 5242880-byte unit at offset 20971520 does
                        // for the 25 MB file. The cancel flag is not checked on this branch, so
                        // the last unit always completes.
                        if (uploadSize == remainSize) {
                            // アップロードが完了した場合は、全体終了処理を行う。
                            listener.onComplete();
                        } else {
                            // アップロードが完了していない場合は、次の再帰処理をおこなう。
                            // nextoffset : 次に開始すべきオフセットを設定
                            long nextoffset = offset + uploadSize;
                            // Cancellation is checked only between units. The unit just sent has
                            // already been reported through onUnitFinish before onCancel is
                            // called, and the next upload() call is skipped.
                            if (bCancel == true) {
                                DebugLog.e("upload cancel ");
                                listener.onCancel();
                                return;
                            }

                            // The recursion runs through callbacks, not the stack. Each unit
                            // starts from the previous unit's response callback, after that
                            // upload() call has returned, so stack depth does not grow with file
                            // size.
                            upload(cn, sid, path, uri, date, fileSize, nextoffset, listener);
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // A missing body, read failures and IllegalArgumentException all end the
                        // chain here through onError, without onComplete.
                        DebugLog.e("upload err " + e.getMessage());
                        DebugLog.printStackTrace(e);
                        listener.onError(e);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    // Transport failures arrive here, including cancellation through cancelAll and
                    // IOExceptions thrown from writeTo such as a missing file, and end the chain
                    // through onError.
                    DebugLog.e("upload failure " + t.getMessage());
                    DebugLog.printStackTrace(t);
                    listener.onError(t);
                }
            });
        } catch (FileNotFoundException e) {
            DebugLog.printStackTrace(e);
            // The uri is opened later, inside writeTo, so a missing file surfaces through
            // onFailure rather than through this catch.
            listener.onError(e);
        }
    }

    /**
     * アップロードのリクエストのBodyを生成して返すメソッド.<br>
     * RequestBodyが無名クラスの為処理を分けた。
     *
     * @param cn           コンテキスト
     * @param uri          アップロード元のファイル
     * @param requestbytes アップロード情報を格納したバイト列
     * @param offset       アップロード開始位置
     * @param listener     リスナ
     * @return RequestBodyオブジェクト
     * @throws FileNotFoundException FileNotFoundException
     */
    private RequestBody getUploadRequestBody(final Context cn, final Uri uri
            , final byte[] requestbytes, final long offset, final UploadCallback listener)
            throws FileNotFoundException {

        // Writes one unit: the XML header and separator, then up to uploadSize file bytes starting
        // at offset. The uri is reopened and skipped for every unit, because each unit is a
        // separate request.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // Every upload body is declared as application/octet-stream with UTF-8 charset,
                // whatever the file type.
                return MEDIA_TYPE;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                // Without a context or content resolver, the listener is told through onError and
                // writeTo returns without writing anything, not even the header.
                if (null == cn || null == cn.getContentResolver()) {
                    listener.onError(new NullPointerException());
                    return;
                }
                // The header goes first, so the XML and separator precede the file bytes in the
                // body.
                bufferedSink.write(requestbytes);
                int size;
                InputStream in = null;
                try {
                    in = new BufferedInputStream(
                            cn.getContentResolver().openInputStream(uri));
                    // InputStream.skip may skip fewer bytes than asked, even zero before the end,
                    // so the loop repeats until offset bytes are consumed. When skip returns zero
                    // or less, one byte is read to tell a stall from the end: a real byte counts
                    // as one skipped, and end of stream fails the unit.
                    long skipped = 0;
                    while (skipped < offset) {
                        long n = in.skip(offset - skipped);
                        if (n <= 0) {
                            if (in.read() == -1) {
                                throw new IOException("end of stream before offset");
                            }
                            n = 1;
                        }
                        skipped += n;
                    }
                    // pos counts bytes of this unit only, so onProgressUpdate reports progress
                    // within the unit and restarts at zero for each one. Add the unit's offset for
                    // progress across the whole file.
                    long pos = 0;
                    // uploadSize here is the field, not upload()'s local unit length. Each unit
                    // reads at most that many bytes and stops early at end of stream, which is how
                    // the last, shorter unit ends.
                    while (pos < uploadSize) {
                        byte[] data = new byte[uploadBufferSize];
                        // Each read is capped both by the buffer and by what is left of the unit.
                        // With a 15360-byte buffer and 10000 bytes left, at most 10000 are
                        // requested.
                        size = in.read(data, 0, (int) Math.min(data.length, uploadSize - pos));
                        if (size == -1) {
                            break;
                        }
                        bufferedSink.write(data, 0, size);
                        pos = pos + size;

                        // 送信中のプログレス
                        listener.onProgressUpdate(pos);
                    }
                } catch (SecurityException | NullPointerException e) {
                    // A SecurityException (e.g. no permission on the uri) or a
                    // NullPointerException is rethrown as IOException, so OkHttp fails the call
                    // and upload() sees onFailure.
                    DebugLog.printStackTrace(e);
                    throw new IOException(e);
                } finally {
                    // The stream is closed on every path, including end-of-stream failures and
                    // wrapped exceptions.
                    if (null != in) {
                        in.close();
                    }
                }
            }
        };

    }
    // ------------------------------------------------------------
    // アップロード(XML) メソッド群
    // ------------------------------------------------------------
    /**
     * ファイルアップロードのリクエストXMLを作成するメソッド.<br>
     * @param uploadRequestData リクエストXMLをまとめたリクエストXMLクラス
     * @return バイト配列
     */
    private byte[] getUploadXml(final UploadRequestData uploadRequestData) {
        // Builds the bytes that precede the payload in every upload body: the serialized
        // UploadRequestData, then RapsConsts.KUGIRIMOJI.
        final String requestString = requestTransferString(uploadRequestData);
        DebugLog.i(requestString);

        //  送信ファイルデータの直前にXML文字列と区切り文字を付加
        final byte[] bytes = requestString.getBytes();
        // getBytes uses the platform default charset, so lengths count encoded bytes. A 180-byte
        // XML string and an n-byte separator give 180 + n bytes, with the separator starting at
        // index 180.
        final byte[] uploadbytes = new byte[bytes.length + RapsConsts.KUGIRIMOJI.length];
        System.arraycopy(bytes, 0, uploadbytes, 0, bytes.length);
        System.arraycopy(RapsConsts.KUGIRIMOJI, 0, uploadbytes, bytes.length
                , RapsConsts.KUGIRIMOJI.length);
        return uploadbytes;
    }

    /**
     * テキストの文字列情報をアップロードするメソッド.<br>
     *
     * @param sid         httpセッションID
     * @param path        アップロード先パス
     * @param data        アップロードする文字列
     * @param listener    リスナ
     */
    public void uploadString(final String sid, final String path, final String data
            , final UploadCallback listener) {
        // Sends the whole string as a single request without an offset option. There is no chain
        // of units, and the cancel flag, though cleared here, is never checked for this upload.
        bCancel = false;
        // 文字データのバイト変換
        final byte[] databytes = data.getBytes();

        // リトロフィットオプション設定
        UploadRequestData requestData = new UploadRequestData(sid, path, databytes.length);

        // 整形したリクエストデータをバイト配列に変換
        final byte[] requestbytes = getUploadXml(requestData);

        // アップロード用のRetrofitオブジェクトを生成
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();

        // The declared length is the encoded byte count, not the character count: under Android's
        // default UTF-8, a three-character Japanese string declares 9 bytes. The body is built
        // from these in-memory bytes.
        RequestBody fileBody = getUploadRequestBody(databytes, requestbytes, listener);
        retrofit2.Call<ResponseBody> call
                = adapter.create(RapsApi.class).getUpload(fileBody);
        // Response handling matches that of a file unit, except that success goes straight to
        // onComplete with no onUnitFinish.
        call.enqueue(new Callback<ResponseBody>() {
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // まず生のレスポンスを取得
                try {
                    String result = bodyString(response);

                    Pair restult
                            = RapsResult.analyzeResponse(RapsConsts.RequestType.upload, result);
                    SimpleResponseData simpleResponseData
                            = (SimpleResponseData) restult.first;
                    Integer errorcode = (Integer) restult.second;

                    // エラーコードが０以外の場合はエラー
                    if (errorcode != 0) {
                        // A non-zero error code reaches onRapsError, and onComplete is not called.
                        listener.onRapsError(errorcode);
                        return;
                    }
                    // 結果による処理分岐
                    listener.onComplete();

                } catch (IOException | IllegalArgumentException e) {
                    DebugLog.e("upload err " + e.getMessage());
                    DebugLog.printStackTrace(e);
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Transport failures, including cancellation through cancelAll, end this upload
                // through onError.
                DebugLog.e("upload failure " + t.getMessage());
                DebugLog.printStackTrace(t);
                listener.onError(t);
            }
        });
    }

    /**
     * アップロードのリクエストのBodyを生成して返すメソッド.<br>
     * RequestBodyが無名クラスの為処理を分けた。
     *
     * @param bytes        アップロードするバイト配列
     * @param requestbytes アップロード情報を格納したバイト列
     * @param listener     リスナ
     * @return RequestBodyオブジェクト
     */
    /** The reply's body as text; a reply without one (an HTTP error) throws, its error body closed. */
    private static String bodyString(Response<ResponseBody> response) throws IOException {
        // Both upload callbacks use this. body() is null for non-2xx replies; the error body is
        // closed so its connection can be released, and the status code goes into the exception,
        // e.g. "HTTP 500".
        ResponseBody body = response.body();
        if (null == body) {
            if (null != response.errorBody()) {
                response.errorBody().close();
            }
            throw new IOException("HTTP " + response.code());
        }
        // string() reads the whole reply into memory and closes the body.
        return body.string();
    }

    /**
     * Builds the body for uploadString: the prepared header bytes followed by the whole payload,
     * with a single progress report of its full length.
     */
    private RequestBody getUploadRequestBody(final byte[] bytes, final byte[] requestbytes
            , final UploadCallback listener) {

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MEDIA_TYPE;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {

                try {
                    // Both writes happen in one writeTo, so progress jumps straight from nothing
                    // to the full length.
                    bufferedSink.write(requestbytes);
                    bufferedSink.write(bytes);
                    // 送信中のプログレス
                    listener.onProgressUpdate(bytes.length);

                } catch (SecurityException | NullPointerException e) {
                    // A SecurityException or NullPointerException is logged and reported through
                    // onError. writeTo then returns normally, so OkHttp does not fail the call for
                    // it.
                    Timber.w(e);
                    listener.onError(e);
                    return;
                }
            }
        };
    }


    /**
     * アップロードの中断を要求するメソッド.<br>
     * 次のユニットの送信前に中断される。
     */
    public void cancelUpload() {
        // Sets a single flag per RapsRequest, shared by all uploads on it. upload()'s response
        // callback reads it before starting the next unit, and both upload methods clear it when
        // they start.
        bCancel = true;
    }


    // ============================================================
    // 画像縮小アクセス
    // ============================================================
    /**
     * 画像縮小アクセスをおこなうメソッド.<br>
     *
     * <p><strong>非同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     アクセス先パス
     * @param x        X軸
     * @param y        Y軸
     * @param context  コンテキスト
     * @param listener リスナ
     * @return リクエストのタグ
     */
    public Object getresizedimage(String sid, String path,
                                  final int x, final int y,
                                  Context context, final GetmminfoCallback listener) {
        // x and y go into the request data along with sid and path. Results flow to a
        // GetmminfoCallback through RapsResult.resultGetResizedImage, with the path flattened as
        // in getmminfo.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetresizedimageRequestData requestData = new GetresizedimageRequestData(sid, path, x, y);
        DebugLog.i(requestTransferString(requestData));
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getResizedimage(requestData);
        // "/a/b.png" becomes "_a_b.png"; a null path throws NullPointerException after the call
        // has been created.
        RapsResult.resultGetResizedImage(call, path.replace("/", "_"), context, listener);
        return call.request().tag();
    }

    /**
     * 画像縮小アクセスをおこなうメソッド.<br>
     *
     * <p><strong>同期で呼ぶ</strong><br>
     *
     * @param sid      セッションID
     * @param path     アクセス先パス
     * @param x        X軸
     * @param y        Y軸
     * @param context  コンテキスト
     * @return レスポンスデータ
     */
    public ResultGetmminfoData getresizedimage(String sid, String path,
                                               final int x, final int y,
                                               Context context) {
        // The synchronous form returns whatever resultGetResizedImage makes of the executed reply,
        // or null after a logged IOException.
        Retrofit simpleRapsRetrofitAdapter = getSimpleRapsRetrofitAdapter();
        GetresizedimageRequestData requestData = new GetresizedimageRequestData(sid, path, x, y);
        retrofit2.Call<ResponseBody> call
                = simpleRapsRetrofitAdapter.create(RapsApi.class).getResizedimage(requestData);

        DebugLog.i(requestTransferString(requestData));
        String savePath = path.replace("/", "_");
        try {
            return RapsResult.resultGetResizedImage(call.execute(), savePath, context);
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
        }
        return null;
    }

}
