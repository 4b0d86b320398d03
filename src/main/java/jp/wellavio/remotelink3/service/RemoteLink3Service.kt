/*
 * Hosts one RemoteLink3 instance, created on each start command with a device type taken from the
 * intent, and exposes connect and disconnect calls to local clients through Rl3Binder. Each
 * connect call first checks the pincode. If it is already connected, success is broadcast at once;
 * otherwise a try is broadcast and a connection starts only if none is in progress for that
 * pincode, with the result reported through Rl3Broadcast. Both maps are keyed by pincode and
 * accessed under synchronized blocks, because the subscriptions run on the io scheduler. Calls
 * made before onStartCommand do nothing, since rl3 is still null.
 */
package jp.wellavio.remotelink3.service

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder
import android.os.RemoteException
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.wellavio.remotelink3.RemoteLink3
import jp.wellavio.remotelink3.data.DeviceType
import timber.log.Timber

/**
 * サービス
 */
class RemoteLink3Service : Service(), NetworkReceiver.OnNetworkStateChangedListener {

    private var rl3: RemoteLink3? = null
    /**
     * Holds the connect subscription for each pincode; the doOnDispose handler in connect removes
     * the entry when it is disposed.
     */
    private var connectDisposables: HashMap<String, Disposable?> = HashMap()
    private var mReceiver: NetworkReceiver? = null
    private val mBinder = Rl3Binder()
    /**
     * Pincodes with a connect in progress; an entry set to true makes a second connect for the
     * same pincode stop in the filter.
     */
    private var connectingPincodesState: HashMap<String, Boolean> = HashMap()

    override fun onCreate() {
        super.onCreate()

        Timber.d("onCreate")
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        mReceiver = NetworkReceiver(this)
        registerReceiver(mReceiver, filter)

    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        Timber.d("onRebind")
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Timber.d("onTaskRemoved")
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.d("onBind")
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Timber.d("onUnbind")
        return super.onUnbind(intent)

    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        Timber.d("onStartCommand")

        intent.getIntExtra("DEVICE_TYPE", 0)
        // If no DeviceType has a type equal to the extra (0 when the extra is absent), NAS is
        // used.
        val deviceType: DeviceType = DeviceType.values().filter {
            intent.getIntExtra("DEVICE_TYPE", 0) == it.type
        }.firstOrNull() ?: DeviceType.NAS

        Timber.d("deviceType :  ${deviceType.type}")

        // Each start command replaces any previous RemoteLink3 instance.
        rl3 = RemoteLink3(applicationContext, deviceType)

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
        mReceiver?.let { unregisterReceiver(it) }
        dispose()
    }

    @Throws(RemoteException::class)
    fun connect(pincode: String) {
        // When rl3 is null the whole chain is null, so a null disposable is stored for the
        // pincode.
        val disposable = rl3?.chkConnect(pincode)
            ?.subscribeOn(Schedulers.io())
            ?.filter {
                // 接続済みなら成功を通知して終了、未接続なら接続中でない場合のみ接続へ進む
                if (it.first) {
                    Rl3Broadcast.sendSuccessBroadcast(applicationContext, it.second!!)
                    false
                } else {
                    Rl3Broadcast.sendTryBroadcast(applicationContext, pincode)
                    // Checking and setting under one lock lets only one of two concurrent connect
                    // calls for the same pincode go on to rl3.connect.
                    synchronized(connectingPincodesState) {
                        val connecting = connectingPincodesState[pincode] ?: false
                        if (!connecting) connectingPincodesState[pincode] = true
                        !connecting
                    }
                }
            }?.concatMap { t ->
                rl3?.connect(pincode)?.toObservable()
                    ?.doFinally { synchronized(connectingPincodesState) { connectingPincodesState.remove(pincode) } }
            }
            ?.doOnDispose {
                // Both entries are cleared when the subscription is disposed.
                synchronized(connectingPincodesState) { connectingPincodesState.remove(pincode) }
                synchronized(connectDisposables) { connectDisposables.remove(pincode) }
            }
            ?.subscribe({
                Rl3Broadcast.sendSuccessBroadcast(applicationContext, it)
            }, {
                Rl3Broadcast.sendFailBroadcast(applicationContext, pincode, it.message)
            })

        // The entry is stored after subscribe returns; a later connect with the same pincode
        // overwrites it.
        synchronized(connectDisposables) { connectDisposables[pincode] = disposable }
    }

    @Throws(RemoteException::class)
    fun connectAll() {
        Timber.d("connectAll")
        rl3?.connectAll()
    }

    @Throws(RemoteException::class)
    fun disconnect(pincode: String) {
        // The dispose call runs the doOnDispose handler, which removes both map entries before the
        // disconnect request is sent.
        synchronized(connectDisposables) { connectDisposables[pincode] }?.dispose()
        rl3?.disconnect(pincode)?.subscribe { Timber.d("disconnect") }
    }

    @Throws(RemoteException::class)
    fun disconnectAll() {
        // Pending connects are cancelled first so they cannot report success after the disconnect.
        dispose()
        rl3?.disconnectAll()?.subscribe()
    }

    /**
     * Used by disconnectAll and onDestroy to cancel every pending connect.
     */
    private fun dispose() {
        // dispose時にconnectDisposablesから削除されるため、コピーを走査する
        synchronized(connectDisposables) { connectDisposables.values.toList() }.forEach { it?.dispose() }
    }

    override fun onConnected() {
        Timber.d("onConnected")
        // Network availability triggers a reconnect of all devices.
        connectAll()
    }

    override fun onDisconnected() {
    }

    /**
     * Returns the service object itself, so clients get it by casting the IBinder received in
     * onServiceConnected.
     */
    inner class Rl3Binder : Binder() {
        fun getService(): RemoteLink3Service {
            return this@RemoteLink3Service
        }
    }
}
