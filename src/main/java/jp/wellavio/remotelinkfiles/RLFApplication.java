/*
 * onCreate sets the static instance first, then starts Realm and its handler thread, creates the
 * notification channels, builds the tunnel object and loads the saved NAS and explorer state, and
 * builds the HTTP clients last. The general and connect-check clients are rebuilt together from
 * one SSL setting, and each rebuild also empties the per-pincode transfer-client cache so that
 * those clients are rebuilt on it. The state setters write to preferences as well as to memory.
 * Each of the two Realm instances is opened lazily and cached in a static field, one for the main
 * thread and one for the Realm thread.
 */
package jp.wellavio.remotelinkfiles;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.jakewharton.disklrucache.DiskLruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import io.realm.Realm;
import jp.wellavio.remotelink3.RemoteLink3;
import jp.wellavio.remotelink3.data.DeviceType;
import jp.wellavio.remotelinkfiles.common.ExplorerState;
import jp.wellavio.remotelinkfiles.ui.explorer.data.RealmUtils;
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData;
import jp.wellavio.remotelinkfiles.utils.NotificationChannelInfo;
import jp.wellavio.remotelinkfiles.utils.PrefUtils;
import jp.wellavio.remotelinkfiles.utils.ssl.SslUtils;
import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * アプリケーション
 * Holds what the whole app shares: the tunnel (rl3), the sessions per login, the HTTP clients to
 * the connected NAS, the connected NAS and explorer state, and the Realm thread.
 */
public class RLFApplication extends Application {

    /**
     * Timeouts in milliseconds for the general client (30 s), the connect-check client (5 s) and
     * transfer clients (60 s), each used for connect, read and write alike.
     */
    private static final int TIMEOUT_MS = 30 * 1000;
    private static final int CONNECT_CHK_TIMEOUT_MS = 5 * 1000;
    private static final int TRANSFER_TIMEOUT_MS = 60 * 1000;

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static RLFApplication instance;
    private static HandlerThread realmThread;
    private static Handler realmHandler;
    /**
     * Main-thread Realm, opened on the first getDefaultRealmInstance call.
     */
    private static Realm realm;
    /**
     * Realm-thread Realm, opened on the first getDefaultRealmInstance2 call.
     */
    private static Realm realm2;

    public RemoteLink3 rl3;
    /** LoginItemData id → file API session */
    public Map<String, String> sessionList = new ConcurrentHashMap<>();
    public DiskLruCache mDiskLruCache;

    private OkHttpClient okHttpClient;
    private OkHttpClient connectChkHttpClient;
    /**
     * Pincode to transfer client, built on demand; entries are dropped on disconnect and all are
     * cleared by a new SSL setting.
     */
    private final Map<String, OkHttpClient> downloadUploadHttpClients = new ConcurrentHashMap<>();
    /**
     * Kept from the last SSL setting so that transfer clients can fall back to it when rl3 gives
     * no builder.
     */
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;
    private HostnameVerifier hostnameVerifier;

    private ConnectingLandiskData connectingLandiskData;
    private ExplorerState explorerState;

    public static RLFApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The debug log tree is planted only when super debug mode has been saved as on.
        if (PrefUtils.loadSuperDebugModeEnabled()) {
            Timber.plant(new Timber.DebugTree());
        }
        // Realm is initialised before its thread starts or any instance is opened.
        RealmUtils.InitRealm(this);
        realmThread = new HandlerThread("realm");
        realm2 = null; // a Realm belongs to its thread: the new Realm thread opens its own
        realmThread.start();
        // The Looper exists only once the thread has started, so start must come first.
        realmHandler = new Handler(realmThread.getLooper());
        createNotificationChannels();

        rl3 = new RemoteLink3(this, DeviceType.NAS);
        connectingLandiskData = PrefUtils.loadConnectingLandiskData(this);
        // With nothing saved, an empty object is used, so the field starts non-null after
        // onCreate.
        if (connectingLandiskData == null) {
            connectingLandiskData = new ConnectingLandiskData();
        }
        explorerState = PrefUtils.loadExplorerState(this);
        // Built last, once the saved state is loaded.
        initOkHttpClient();
    }

    private void createNotificationChannels() {
        // NotificationChannel exists only from API 26 (O); below that no channels are created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            for (NotificationChannelInfo info : NotificationChannelInfo.values()) {
                // One default-importance channel per NotificationChannelInfo value.
                manager.createNotificationChannel(new NotificationChannel(info.getChannelId(),
                        info.channelName(this), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // the music player's notification
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_id_low),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    // ------------------------------------------------------------
    // HTTP clients
    // ------------------------------------------------------------

    public static OkHttpClient.Builder getOkHttpSslBuilder(SSLSocketFactory factory, X509TrustManager trustManager,
                                                           HostnameVerifier verifier, int timeoutMs) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        // Custom SSL is set only when both the factory and the trust manager are non-null;
        // otherwise OkHttp's default SSL stays. A null verifier likewise keeps the default
        // hostname check.
        if (factory != null && trustManager != null) {
            builder.sslSocketFactory(factory, trustManager);
        }
        if (verifier != null) {
            builder.hostnameVerifier(verifier);
        }
        return builder;
    }

    /**
     * Builds the clients again, trusting the certificates saved for the NAS (after a connect).
     */
    public void initOkHttpClient() {
        setOkHttpClientSSLSetting(SslUtils.getOreOreSSLSocketFactory(), SslUtils.getTrustManager(),
                SslUtils.getHostnameVerifier());
    }

    public void setOkHttpClientSSLSetting(SSLSocketFactory factory, X509TrustManager trustManager,
                                          HostnameVerifier verifier) {
        sslSocketFactory = factory;
        this.trustManager = trustManager;
        hostnameVerifier = verifier;
        // Both clients are built from the same SSL setting and differ only in timeout.
        okHttpClient = getOkHttpSslBuilder(factory, trustManager, verifier, TIMEOUT_MS).build();
        connectChkHttpClient = getOkHttpSslBuilder(factory, trustManager, verifier, CONNECT_CHK_TIMEOUT_MS).build();
        // Emptying the cache makes the next getDownloadUploadHttpClient build its client on the
        // new setting.
        downloadUploadHttpClients.clear();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient getConnectChkHttpClient() {
        return connectChkHttpClient;
    }

    /**
     * The client for transfers to the NAS of pincode, trusting that NAS's own certificate.
     */
    public OkHttpClient getDownloadUploadHttpClient(String pincode) {
        // After the first call for a pincode, the cached client is returned.
        OkHttpClient client = downloadUploadHttpClients.get(pincode);
        if (client == null) {
            // rl3's builder for this NAS comes first; when it returns null, the setting from the
            // last setOkHttpClientSSLSetting is used.
            OkHttpClient.Builder builder = rl3.getSslOkHttpClient(pincode);
            if (builder == null) {
                builder = getOkHttpSslBuilder(sslSocketFactory, trustManager, hostnameVerifier, TRANSFER_TIMEOUT_MS);
            }
            // The 60 s timeouts are set again so that they also hold on rl3's builder.
            client = builder.connectTimeout(TRANSFER_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(TRANSFER_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(TRANSFER_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
            downloadUploadHttpClients.put(pincode, client);
        }
        return client;
    }

    /**
     * Closes the tunnel to the NAS of item.
     */
    public void disconnect(LoginItemData item) {
        rl3.disconnect(item.getPincode());
        // Dropping the cached client means the next transfer to this pincode gets a fresh one.
        downloadUploadHttpClients.remove(item.getPincode());
    }

    // ------------------------------------------------------------
    // state
    // ------------------------------------------------------------

    public ConnectingLandiskData getConnectingLandiskData() {
        return connectingLandiskData;
    }

    public void setConnectingLandiskData(ConnectingLandiskData data) {
        connectingLandiskData = data;
        // Also saved to preferences, so onCreate loads it again on the next start.
        PrefUtils.saveConnectingLandiskData(this, data);
    }

    public ExplorerState getExplorerState() {
        return explorerState;
    }

    public void setExplorerState(ExplorerState state) {
        explorerState = state;
        // Also saved to preferences, so onCreate loads it again on the next start.
        PrefUtils.saveExplorerState(this, state);
    }

    // ------------------------------------------------------------
    // Realm: one instance on the main thread, one on the Realm thread
    // ------------------------------------------------------------

    public static HandlerThread getRealmThread() {
        return realmThread;
    }

    public static Handler getRealmHandler() {
        return realmHandler;
    }

    /** Main thread only. */
    public static Realm getDefaultRealmInstance() {
        if (realm == null) {
            // A Realm is bound to the thread that opened it, so the first call must come from the
            // main thread for later calls there to work.
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    /** Realm thread only. */
    public static Realm getDefaultRealmInstance2() {
        if (realm2 == null) {
            // onCreate resets this to null, so the first call, which must run on the Realm thread,
            // opens it there.
            realm2 = Realm.getDefaultInstance();
        }
        return realm2;
    }
}
