/*
 * Opens or reuses an authenticated session to a host reached through RemoteLink3, and looks up
 * single-file metadata over the raps protocol. connectWithChkAlready checks for a cached session
 * in the application's sessionList and verifies it with RapsObservable.checkConnection. If there
 * is none, connect runs rl3.connect, builds localhost HTTP and HTTPS endpoints from the returned
 * ports, publishes them through StateUtils, rebuilds the OkHttp client and then calls auth. The
 * resulting session is stored in sessionList by login item id and in StateUtils. The synchronous
 * helpers getFileSize and existFile read that state and list the parent directory with a
 * case-insensitive exact-name filter.
 */
package jp.wellavio.remotelinkfiles.command;

import android.content.Context;
import android.util.Pair;

import io.reactivex.Observable;

import jp.wellavio.rapscommunicatelib.Utils;
import jp.wellavio.rapscommunicatelib.request.RapsRequest;
import jp.wellavio.rapscommunicatelib.request.data.getdir.ItemData;
import jp.wellavio.rapscommunicatelib.request.data.getdir.OptionData;
import jp.wellavio.rapscommunicatelib.response.data.GetdirResponseData;
import jp.wellavio.rapscommunicatelib.response.data.SimpleResponseData;
import jp.wellavio.remotelink3.RemoteLink3;
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckCurrentResData;
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode;
import jp.wellavio.remotelinkfiles.ConnectingLandiskData;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.ui.top.LoginUtils;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

import timber.log.Timber;

/**
 * remotelink3またはrapsで通信する系のcommand
 */
public class CommunicateCommand {
    /**
     * Used to read the stored password and client id, and to build LoginUtils.
     */
    private Context context;
    private static final int RL3_ROUTE_STATUS_LOCAL = 1;//同一セグメント
    private static final int RL3_ROUTE_STATUS_DDNS = 2;//DDNS経由
    private static final int RL3_ROUTE_STATUS_P2P = 3;//P2P接続

    public CommunicateCommand(Context context) {
        this.context = context;
    }
    /**
     * 既に接続(認証済み)の場合にログイン的にコールバックできるようにするもの
     */
    public Observable<Pair<Boolean, SimpleResponseData>> connectWithChkAlready(final LoginItemData loginItemData) {
        // The application instance shadows the field; its sessionList supplies the cached session
        // inside the lambda below.
        RLFApplication context = RLFApplication.getInstance();
        // ログイン済みかチェック
        return alreadyLoginCheck(loginItemData.getId())
                .flatMap((Boolean alreadyLogin) -> {
            SimpleResponseData responseData;
            // Builds a successful auth-style response from the cached session (result 0, type
            // "auth"). The true flag tells the caller that no new connection was made.
            if (alreadyLogin) {//既にログイン済
                responseData = new SimpleResponseData();
                responseData.result = 0;
                responseData.session = context.sessionList.get(loginItemData.getId());
                responseData.type = "auth";
                return Observable.just(new Pair<>(true, responseData));
            } else {//未ログインなら接続してログイン
                // Observable.just emits once, so the pair (false, response) is emitted only when
                // connect emits its auth response.
                return Observable.just(false).zipWith(connect(loginItemData), Pair::new);
            }
        });
    }
    //既にログイン済か否か
    private Observable<Boolean> alreadyLoginCheck(String loginItemId) {
        RLFApplication context = RLFApplication.getInstance();
        //セッションがあるかチェック
        String session = context.sessionList.get(loginItemId);
        // A stored session is still checked on the server. Any error counts as not logged in, so
        // the caller falls back to connect.
        if (session != null) {
            return RapsObservable.checkConnection(session).onErrorReturn(throwable -> {return false;});
        } else {
            return Observable.just(false);
        }
    }

    /**
     * レストルホストへ接続してポートを確定・認証が通ってセッション確立未確立
     * @param loginItemData
     * @return
     */
    public Observable<SimpleResponseData> connect(final LoginItemData loginItemData) {
        RemoteLink3 rl3 = RLFApplication.getInstance().rl3;
        Timber.d("connect");
        // A fresh ConnectingLandiskData carrying the login item is published before connecting;
        // the success path below reads it back from StateUtils.
        ConnectingLandiskData connectingLandiskData = new ConnectingLandiskData();
        connectingLandiskData.setLoginItemData(loginItemData);
        StateUtils.setConnectingLandiskData(connectingLandiskData);
        String pincode = loginItemData.getPincode();
        String user = loginItemData.getUser();
        String passwd = loginItemData.getPassword(context);
        return rl3.connect(pincode, user, passwd).toObservable().flatMap(connectDataWrapper -> {
            ConnectingLandiskData connectingLndsk = StateUtils.getConnectingLandiskData();
            //接続できた
            String localIP = "localhost";
            // Port list index 0 is used for plain HTTP and index 1 for SSL. A list with fewer than
            // two entries throws here, and the observable errors.
            String localPort = connectDataWrapper.getPortNoList().get(0).toString();
            String localPortSsl = connectDataWrapper.getPortNoList().get(1).toString();
            connectingLndsk.setHttpEndPoint("http://" + localIP + ":" + localPort + "/");
            connectingLndsk.setHttpsEndPoint("https://" + localIP + ":" + localPortSsl + "/");
            //時間制限・ログオフURLの保存
            PinCgiCheckCurrentResData checkCurrentResData = (PinCgiCheckCurrentResData) rl3.getNasCommand().getCheckCurrentResDatas().get(pincode);
            if(checkCurrentResData != null){
                if(checkCurrentResData.getTlimiturl() != null){
                    connectingLndsk.setTlimiturl(checkCurrentResData.getTlimiturl());
                }
                if(checkCurrentResData.getLogoffurl() != null){
                    connectingLndsk.setLogoffurl(checkCurrentResData.getLogoffurl());
                }
            }
            StateUtils.setConnectingLandiskData(connectingLndsk);

            // The client is rebuilt after the endpoint state is set, and before auth obtains it
            // through getOkHttpClient.
            RLFApplication.getInstance().initOkHttpClient();

            //authする
            return auth(loginItemData);

        }).map(responseData -> {
            //login情報保存
            RLFApplication context = RLFApplication.getInstance();
            // Keyed by login id so that alreadyLoginCheck finds this session next time. The
            // StateUtils session is what getFileSize and existFile use.
            context.sessionList.put(loginItemData.getId(),responseData.session);
            new LoginUtils(this.context).updateAlreadyConnect(loginItemData.getId());
            StateUtils.setSession(responseData.session);
            return responseData;
        });
    }

    //Authcgiへのアクセス
    private Observable<SimpleResponseData> auth(LoginItemData loginItemData) {
        RemoteLink3 rl3 = RLFApplication.getInstance().rl3;
        // Rebuilt from rl3's connect data for the same pincode, using the SSL port at index 1.
        // Unlike the stored HTTPS endpoint, it has no trailing slash.
        String endpoint = "https://" + "localhost" + ":" + String.valueOf(rl3.getConnectData(loginItemData.getPincode()).getPortNoList().get(1));
        Timber.i(loginItemData.getPincode());
        RapsRequest rapsRequest = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), endpoint);
        Rl3UtilPinCode RL3 = new Rl3UtilPinCode(loginItemData.getPincode());
        // strKey from Rl3UtilPinCode becomes the last auth argument; the second argument is passed
        // as null.
        String key = RL3.strKey;
        return RapsObservable.auth(rapsRequest
                , null
                , loginItemData.getUser()
                , loginItemData.getPassword(context)
                , PrefUtils.getClientId(context)
                , key);
    }
                
    //ファイルサイズの取得
    public long getFileSize(String filepath) {
        // Reads the session and endpoint from StateUtils, so connect must have completed first.
        String session = StateUtils.getSession();
        String endPoint = StateUtils.getConnectingLandiskData().getEndPoint();
        return getFileSize(session, endPoint, filepath);
    }
    public long getFileSize(String session, String endPoint, String filepath) {
        GetdirResponseData data = getFileData(session, endPoint, filepath);
        // A size is returned only when the listing succeeded (result 0) and exactly one entry
        // matched. Otherwise the result is 0, so 0 covers an empty file, a missing file and a
        // failed request alike.
        if (data != null && data.result == 0 &&
                data.filelist.total == 1) {
            return data.filelist.file.get(0).size;
        }
        return 0;
    }
    
    /**
     * Same lookup and same match rule as getFileSize, but reduces the result to found or not
     * found.
     */
    public boolean existFile(String filepath) {
        GetdirResponseData data = getFileData(StateUtils.getSession(), StateUtils.getConnectingLandiskData().getEndPoint(), filepath);
        return (data != null && data.result == 0 &&
                data.filelist.total == 1);
    }

    private GetdirResponseData getDir(String session, String endPoint, String path, OptionData optionData) {
        if (path.lastIndexOf("/") != path.length()) {
            path+= "/";
        }
        try {

            RapsRequest rapsRequest = new RapsRequest(RLFApplication.getInstance().getOkHttpClient(), endPoint);
            // sync blocks the calling thread until getDir yields its response. Any exception is
            // logged and turned into null, which both callers treat as no match.
            return RapsObservable.sync(RapsObservable.getDir(rapsRequest, session, path, optionData));
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    public GetdirResponseData getFileData(String session, String endPoint, String path) {
        // For "/share/docs/a.txt", index is 11, fname is "a.txt" and parentPath is "/share/docs".
        // A path with no slash makes substring(0, -1) below throw StringIndexOutOfBoundsException.
        int index = path.lastIndexOf("/");//ファイル名とファイルパスを切り分け
        String fname = path.substring(index+1);
        OptionData optionData = new OptionData();

        // The pattern is anchored with ^ and $, so only the whole name matches; (?i) makes the
        // match case-insensitive.
        optionData.regex = "^(?i)" + Utils.regex(fname) + "$";
        // Requests the size and mtime columns, so each listed entry carries the size that
        // getFileSize reads.
        optionData.addItem(new ItemData("size"));
        optionData.addItem(new ItemData("mtime"));
        String parentPath = path.substring(0, path.lastIndexOf("/"));

        return getDir(session, endPoint, parentPath, optionData);
    }
}
