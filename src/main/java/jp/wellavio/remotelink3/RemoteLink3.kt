/*
 * Connects to a device identified by a pincode and keeps the connection state for it. The relayed
 * route through ConnectTouClientLib and a direct LAN route found by MagicalFinder run side by
 * side, and a check command confirms the link before it is reported. connect waits until no other
 * attempt on the same pincode is running. It then reuses cached connection data if the check
 * passes and otherwise runs connectMain, which merges connectRl3Observable and localConnect and
 * keeps the first Connected status. Two pieces of state are shared: connectNotCompleteList holds
 * pincodes whose last attempt failed at the check or authentication stage, and libDisposable holds
 * the one live relay subscription, so each new relay attempt disposes the previous one.
 */
package jp.wellavio.remotelink3

import android.accounts.AuthenticatorException
import android.content.Context
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.common.collect.Lists
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.BiFunction
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import jp.wellavio.magicalfinderlibrary.MagicalFinder
import jp.wellavio.remotelink3.cgi.CameraCommand
import jp.wellavio.remotelink3.cgi.NasCommand
import jp.wellavio.remotelink3.cgi.RL3CgiModule
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckCurrentResData
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckCurrentResDataCamera
import jp.wellavio.remotelink3.cgi.data.PinCgiRegistNewResData
import jp.wellavio.remotelink3.cgi.extension.setDigestAuth
import jp.wellavio.remotelink3.data.DeviceType
import jp.wellavio.remotelink3.data.LocalDeviceData
import jp.wellavio.remotelink3.data.RL3ParamData
import jp.wellavio.remotelink3.data.Status
import jp.wellavio.remotelink3.exception.PincodeCgiException
import jp.wellavio.remotelink3.exception.TouClientLibraryException
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode
import okhttp3.OkHttpClient
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.NodeException
import timber.log.Timber

class RemoteLink3(val context: Context, val deviceType: DeviceType) {

    companion object {
        /**
         * Returns the text after the last colon when the message contains the error-id marker. For
         * example, a matching "a:b:42" gives "42". Returns null when the marker is absent or the
         * message is null.
         */
        fun getErrorId(errMsg: String?): String? {
            return if (errMsg?.contains(ConnectTouClientLib.ERROR_MSG_ERROR_ID) == true) {
                errMsg.substring(errMsg.lastIndexOf(":") + 1, errMsg.length)
            } else {
                null
            }
        }

        /**
         * Returns only the single character after the first colon when the message contains the
         * routing marker. For example, a matching "x:2y" gives "2". connectRl3WithPriority turns
         * this into the next priority.
         */
        fun getRouting(errMsg: String?): String? {
            return if (errMsg?.contains(ConnectTouClientLib.ERROR_MSG_ROUTING_CODE) == true) {
                errMsg.substring(errMsg.indexOf(":") + 1, errMsg.indexOf(":") + 2)
            } else {
                null
            }
        }
    }

    /**
     * The same instance is passed to nasCommand and cameraCommand, so all three share its
     * connection data and lists.
     */
    internal val lib = ConnectTouClientLib(deviceType)
    /**
     * Only one relay subscription is kept per instance: connectRl3WithPriority disposes the old
     * one before starting, and error() disposes it after reporting.
     */
    var libDisposable: Disposable? = null
    private val magicalFinder = MagicalFinder(context)
    private val compositeDisposable = CompositeDisposable()

    val nasCommand = NasCommand(lib, context)
    /**
     * error() adds a pincode here after an authentication or pincode-check failure and removes it
     * after other failures; connectMain removes it on success. connect reads it to decide whether
     * only the check needs repeating.
     */
    internal val connectNotCompleteList: CopyOnWriteArrayList<String> = Lists.newCopyOnWriteArrayList()
    val cameraCommand = CameraCommand(lib, context)

    /**
     * The fields are mutable so that the scan in connectMain can downgrade a status to Error in
     * place.
     */
    data class ConnectStatus(var param: RL3ParamData?, var status: Status, var error: Throwable? = null)

    class Account(val user: String, val password: String)

    /**
     * 接続中の pincode であれば、300msec 毎に接続中リストから外れるのを待つ（最大30秒）。
     */
    private fun connectingChkObservable(pincode: String): Observable<Boolean> {
        // The pincode is normalized before it is compared with lib.connectingList.
        val pin = getPincode(pincode)

        val isConnecting = fun(): Boolean {
            return lib.connectingList.any { it == pin }
        }

        // Polls every 300 ms until the pin leaves the list. On the 30 s timeout the pin is removed
        // from the list as stale and true is still emitted, so connect always proceeds with
        // exactly one value.
        return if (isConnecting()) {
            Observable.interval(300, TimeUnit.MILLISECONDS)
                .filter {
                    !isConnecting()
                }
                .timeout(30, TimeUnit.SECONDS)
                .map { true }
                .onErrorReturn {
                    lib.connectingList.remove(pin)
                    true
                }.firstOrError().toObservable()
        } else {
            Observable.just(true)
        }
    }

    /**
     * An Account is built only when both user and password are given. The whole flow is limited to
     * one minute and yields at most one RL3ParamData.
     */
    fun connect(pincode: String, user: String? = null, password: String? = null): Maybe<RL3ParamData> {

        val account = if (user != null && password != null) {
            Account(user, password)
        } else {
            null
        }

        // Runs the plain check without NAS init. Any error in the wait or the check becomes
        // (false, null), which leads to a full connect.
        return connectingChkObservable(pincode).flatMap {
            chkConnectCommand(pincode, user, password, false)
        }.onErrorReturn {
            false to null
        }.concatMap { retInfo ->
            //前回、infoやPincode認証だけでcgi 叩いてエラー になっているものがある場合
            val o = connectNotCompleteList.firstOrNull { it == pincode }
            // Only the check is repeated here. If it fails and error() has removed the pincode
            // from the list (a failure that was not a pincode-check one), a full connectMain is
            // tried. Otherwise the PincodeCgiException, or the original error, is surfaced.
            if (o != null) {
                chkConnectOnlyObservable(pincode, user, password).onErrorResumeNext { throwable: Throwable ->
                    val o1 = connectNotCompleteList.firstOrNull { it == pincode }
                    if (o1 == null) {
                        connectMain(pincode, account).toObservable()
                    } else {
                        getPincodeCgiException(throwable)?.let {
                            Observable.error<RL3ParamData>(it)
                        } ?: Observable.error<RL3ParamData>(throwable)
                    }
                }
            } else if (!retInfo.first) {
                // The check failed, so both connection routes are started.
                connectMain(pincode, account).toObservable()
            } else {
                // The check succeeded, so the data lib already holds is returned; this assumes lib
                // has data for the pincode.
                Observable.just(lib.getConnectData(pincode)!!)
            }
        }.timeout(1, TimeUnit.MINUTES).firstElement() // 1分のタイムアウトを設ける
    }

    /**
     * The relay errors are turned into RL3Error statuses by connectRl3Observable, so they do not
     * end the merge before the local route reports. scan passes the first status through
     * unchanged; after that, a Connected status sticks.
     */
    private fun connectMain(orgPincode: String, account: Account?, isInitChk: Boolean = false): Maybe<RL3ParamData> {
        return Observable.merge(
            connectRl3Observable(orgPincode, 1, account, isInitChk),
            localConnect(orgPincode, account)
        ).scan { t1, t2 ->
            when {
                t1.status == Status.Connected -> {
                    t1
                }
                t2.status == Status.Connected -> {
                    t2
                }
                // With no connection on either side, the accumulator is marked Error. For example,
                // t1 = RL3Error from the relay and t2 = LocalError from the LAN downgrades t1 to
                // Error, and the filter below rethrows t1's throwable.
                t1.status == Status.RL3Error -> {
                    t1.status = Status.Error
                    t1
                }
                else -> {
                    t2.status = Status.Error
                    t2
                }
            }
        }
            .filter {
                val data = it.param
                val status = it.status
                val e = it.error
                when {
                    // The pincode is stored in normalized form, so it is removed in that same
                    // form.
                    data != null && status == Status.Connected -> {
                        val pincode = getPincode(orgPincode)
                        connectNotCompleteList.remove(pincode) //エラーリストより削除
                        true
                    }
                    // Throwing inside the filter terminates the Maybe with the carried error.
                    // Statuses that are neither Connected nor Error are dropped.
                    status == Status.Error -> {
                        throw e!!
                    }
                    else -> {
                        false
                    }
                }
            }.map {
                // The filter lets through only items whose param is non-null.
                it.param!!
            }.firstElement()
    }

    private fun connectRl3Observable(
        orgPincode: String,
        firstPriority: Int = 1,
        account: Account?,
        isInitChk: Boolean
    ): Observable<ConnectStatus> {
        // Relay errors become a status value carrying the throwable, so connectMain can decide
        // between the two routes.
        return connectRl3WithPriority(orgPincode, firstPriority, account?.user, account?.password, isInitChk)
            .onErrorReturn { ConnectStatus(null, Status.RL3Error, it) }
    }

    /**
     * Returns the PincodeCgiException itself, or the first one inside a CompositeException, and
     * null otherwise.
     */
    internal fun getPincodeCgiException(throwable: Throwable): Throwable? {
        if (throwable is CompositeException) {
            for (e in throwable.exceptions) {
                if (e is PincodeCgiException) {
                    return e
                }
            }
        } else if (throwable is PincodeCgiException) return throwable

        return null
    }

    internal fun error(
        emitter: ObservableEmitter<ConnectStatus>?, throwable: Throwable,
        connectNotComplete: Boolean, pincode: String
    ) {

        // This records whether the next connect should repeat only the check (true) or do a full
        // connect (false).
        if (connectNotComplete) {
            connectNotCompleteList.add(pincode)
        } else {
            connectNotCompleteList.remove(pincode)
        }

        // With a null emitter only the list is updated, which is how chkConnectOnlyObservable uses
        // it.
        emitter?.let {
            if (!it.isDisposed) {
                it.onError(throwable)
            }
            libDisposable?.dispose()
        }
    }


    /** Optimal な接続先を見て接続する */
    fun connectRl3WithPriority(
        orgPincode: String, firstPriority: Int = 1,
        user: String? = null, password: String? = null, isInitChk: Boolean
    ): Observable<ConnectStatus> {
        // Connection attempts use the normalized pincode.
        val pincode = getPincode(orgPincode)
        var priority = firstPriority
        /** 100 を超える優先度の場合、エラー時に接続先を切り替えない */
        val tryOneTime = priority > 100

        // The PublishProcessor drives the attempts: every priority pushed into it starts
        // lib.connect with that priority, and the stored priority is updated to match.
        return Observable.create<ConnectStatus> { emitter ->
            val processor = PublishProcessor.create<Int>()

            // Disposing here cancels any relay attempt still running on this instance.
            libDisposable?.dispose()
            libDisposable = processor.toObservable().flatMap { t ->
                priority = t
                lib.connect(pincode, priority, user, password)
            }.map {
                ConnectStatus(it, Status.Connected)
            }.concatMap { connectStatus ->
                val zip = Observable.zip<ConnectStatus, Pair<Boolean, RL3ParamData?>, Pair<ConnectStatus, Boolean>>(
                    Observable.just(connectStatus),
                    chkConnect(pincode, user, password, true),
                    BiFunction { t1, t2 ->
                        t1 to t2.first
                    })
                zip
            }.subscribe(
                {
                    // On success the emitter gets one item and completes, and the relay
                    // subscription is released.
                    if (it.second) {
                        emitter.onNext(it.first)
                        emitter.onComplete()
                        libDisposable?.dispose()
                    } else {
                        // When the check fails, priorities 1 and 2 move on to the next one; at
                        // priority 3 the attempt ends with a PincodeCgiException.
                        if (priority < 3) {
                            Timber.v("connect check error")
                            processor.onNext(priority + 1)
                        } else {
                            emitter.onError(PincodeCgiException("check command error"))
                            libDisposable?.dispose()
                        }
                    }
                },
                {
                    // Downstream has already gone away, so the relay subscription is only dropped.
                    if (emitter.isDisposed) {
                        Timber.v("already disposed")
                        libDisposable?.dispose()
                    } else if (it is AuthenticatorException) {
                        error(emitter, it, true, pincode)
                    } else if ((it is TouClientLibraryException) || tryOneTime) {
                        error(emitter, it, false, pincode)
                    } else {
                        val e = getPincodeCgiException(it)
                        if (e != null) {
                            error(emitter, e, true, pincode)
                        } else {
                            // An error message that carries an error id is final; it is not
                            // retried on another route.
                            val errorId = getErrorId(it.message)
                            if (errorId != null) {
                                error(emitter, it, false, pincode)
                            } else {
                                // The routing code in the message, or the current priority if
                                // there is none, selects the next priority. For example, routing
                                // "2" pushes 3, while routing "3" ends with an error.
                                val routing = getRouting(it.message)
                                val parseInt = routing?.toInt() ?: priority
                                when (parseInt) {
                                    1 -> processor.onNext(2)
                                    2 -> processor.onNext(3)
                                    else -> {
                                        error(emitter, it, false, pincode)
                                    }
                                }
                            }
                        }
                    }
                }
            )
            // Starts the first attempt with firstPriority.
            processor.onNext(priority)
        }.doOnDispose {
            // Disposing the returned Observable also cancels the relay subscription held outside
            // the emitter.
            libDisposable?.dispose()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Repeats only the check. On success it emits the data carried by the check result, and it
     * assumes that data is non-null when the flag is true.
     */
    internal fun chkConnectOnlyObservable(
        pincode: String,
        user: String?,
        password: String?
    ): Observable<RL3ParamData> {
        return chkConnect(pincode, user, password, true)
            .flatMap {
                if (it.first) {
                    Observable.just(it.second!!)
                } else {
                    throw PincodeCgiException("check command error")
                }
            }
            .onErrorResumeNext { t: Throwable ->
                if (getPincodeCgiException(t) != null) {
                    error(null, t, true, pincode)
                } else {
                    error(null, t, false, pincode)
                }
                Observable.error<RL3ParamData>(t)
            }

    }

    fun getPincode(orgPincode: String): String {
        // The normalized form is used as the key for the lists and for lib calls in this class.
        return Rl3UtilPinCode(orgPincode).strPinCode
    }

    @Deprecated("修正必要")
    fun connectAll() {
        // Copies the list under its lock, so the loop does not iterate the live list.
        for (data in synchronized(lib.connectList) { ArrayList(lib.connectList) }) {
            compositeDisposable.add(connect(data.pinCode).subscribe())
        }
    }


    fun cancelConnectAll() {
        // A disposed CompositeDisposable stays disposed and disposes anything added afterwards, so
        // later connectAll subscriptions end at once.
        compositeDisposable.dispose()
    }

    fun disconnect(pincode: String): Observable<Boolean> {
        // Observable.just evaluates its argument right away, so lib.disconnect runs when this
        // method is called, not on subscription.
        return Observable.just(lib.disconnect(pincode)).map { true }
    }

    fun disconnectAll(): Observable<Boolean> {
        // Unlike disconnect, this runs lib.disconnectAll only when subscribed.
        return Observable.create {
            lib.disconnectAll()
            it.onNext(true)
            it.onComplete()
        }
    }

    private fun localConnect(pincode: String, account: Account?): Observable<ConnectStatus> {
        // Any error in discovery, including the search timeout, reaches the onErrorReturn below
        // and becomes LocalError.
        return searchLocalDevice(pincode, account).toObservable().flatMap {
            val ip = it.ip
            val portList = it.port
            if (ip != null || portList != null) {
                // NAS devices connect locally without credentials; cameras pass the account.
                if (deviceType == DeviceType.NAS) lib.connectLocal(
                    pincode,
                    ip,
                    portList,
                    null
                ) else lib.connectLocal(pincode, ip, portList, account)
            } else {
                // Neither an address nor ports were found, so the attempt ends in LocalError.
                throw NullPointerException("local connect failed")
            }
        }
            .map { rl3ParamData -> Pair<RL3ParamData, String?>(rl3ParamData, null) }
            .onErrorReturn { throwable ->
                Pair(RL3ParamData(ArrayList<Int>(), "", 0), throwable.message)
            }
            .map<ConnectStatus> { res ->
                when {
                    // A cipher authentication failure is reported as RL3Error carrying an
                    // AuthenticatorException, so connectMain treats it like a relay failure.
                    res.second == "cipher auth error" -> ConnectStatus(
                        null,
                        Status.RL3Error,
                        AuthenticatorException("cipher auth error")
                    )
                    // The placeholder built in onErrorReturn has an empty pinCode, which marks a
                    // local failure.
                    res.first.pinCode.isEmpty() -> ConnectStatus(null, Status.LocalError)
                    else -> ConnectStatus(res.first, Status.Connected)
                }
            }
            .concatMap { connectStatus ->
                if (connectStatus.status == Status.LocalError) {
                    Observable.just(connectStatus)
                } else {
                    // Only chkConnect's timing and errors matter here; its boolean is dropped, and
                    // the Connected status passes through unchanged.
                    Observable.zip<ConnectStatus, Pair<Boolean, RL3ParamData?>, ConnectStatus>(
                        Observable.just(connectStatus),
                        chkConnect(pincode, account?.user, account?.password, true),
                        BiFunction { t1, _ ->
                            t1
                        })
                }
            }
    }

    private fun searchLocalDevice(pincode: String, account: Account?): Flowable<LocalDeviceData> {

        // The timeout applies to the first discovered device and to each gap between devices, at 5
        // s each.
        return magicalFinder.searchObservable().timeout(5, TimeUnit.SECONDS)
            .filter { device ->
                device.mac?.replace(":", "")?.replace(" ", "")?.let { it == pincode.substring(20) } ?: false
            }
            .map {
                Timber.d("find device ${it.mac}")
                it.ip!!
            }
            .concatMap {
                // A failed check on one device becomes an empty LocalDeviceData instead of ending
                // the search.
                chkCorrectPincode(pincode, it, account).toFlowable(BackpressureStrategy.BUFFER)
                    .onErrorReturn { LocalDeviceData() }
            }
    }

    private fun chkCorrectPincode(pincode: String, ip: String, account: Account?): Observable<LocalDeviceData> {
        // Only cameras get fallback data, which holds just the IP address.
        val getDevData = fun(type: DeviceType, ipAddress: String): LocalDeviceData? {
            return when (type) {
                DeviceType.CAMERA -> {
                    LocalDeviceData().also {
                        it.ip = ipAddress
                    }
                }
                else -> {
                    null
                }
            }
        }

        // Cameras without credentials skip the CGI query and get the IP-only data.
        return if (deviceType != DeviceType.CAMERA || account != null) {

            val client =
                if (deviceType == DeviceType.CAMERA) OkHttpClient.Builder()
                    .setDigestAuth(account!!.user, account.password)
                    .addNetworkInterceptor(StethoInterceptor()).build() else OkHttpClient.Builder()
                    .addNetworkInterceptor(StethoInterceptor()).build()
            val url = "http://$ip"
            RL3CgiModule.provideRl3CgiServer(client, url)
                .postPincodeCgi("check_current", pincode).toObservable()
                .map {
                    try {
                        if (deviceType == DeviceType.NAS) {
                            val res = Persister().read(PinCgiCheckCurrentResData::class.java, it.string())
                            val result = res.result
                            // A result of 0 gives the device's two ports. Any other result throws
                            // "init pin device", the same text that registNew checks for.
                            if (result != null && result == 0) {
                                LocalDeviceData(ip, ArrayList(listOf(res.port_http!!, res.port_https!!)))
                            } else {
                                throw Exception("init pin device")
                            }
                        } else {
                            val res = Persister().read(
                                PinCgiCheckCurrentResDataCamera::class.java,
                                it.string()
                            )
                            val result = res.result
                            if (result != null && result == 0) {
                                LocalDeviceData(ip, ArrayList(listOf(res.port1_port!!, res.port2_port!!)))
                            } else {
                                throw Exception("init pin device")
                            }
                        }
                    } catch (e: NodeException) {
                        // When the XML does not match the expected structure, cameras fall back to
                        // IP-only data, while NAS rethrows the error.
                        getDevData(deviceType, ip) ?: throw e
                    }
                }
        } else {
            Observable.just(getDevData(deviceType, ip))
        }
    }

    private fun chkConnectCommand(
        pincode: String, user: String? = null, password: String? = null,
        isNasInitChk: Boolean = false
    )
            : Observable<Pair<Boolean, RL3ParamData?>> {
        // Cameras with credentials run the real check. Without credentials, the check only reports
        // whether lib already has connection data. Other device types always report (false, null).
        return when (deviceType) {
            DeviceType.NAS -> if (isNasInitChk) nasCommand.chkConnectWithInit(pincode, true)
            else nasCommand.chkConnect(pincode, false, true)
            DeviceType.CAMERA -> when {
                user != null && password != null -> cameraCommand.chkConnect(pincode, user, password)
                lib.getConnectData(pincode) != null -> Observable.just(true to lib.getConnectData(pincode))
                else -> Observable.just(false to null)
            }
            else -> Observable.just(false to null)
        }
    }

    /**
     * @param isNasInitChk true -> NAS の場合、初期化チェック付きのチェックコマンドを使う
     */
    fun chkConnect(
        pincode: String, user: String? = null, password: String? = null,
        isNasInitChk: Boolean = false
    )
            : Observable<Pair<Boolean, RL3ParamData?>> {
        var subscription: Disposable? = null
        // The listener on lib.publishProcessor turns code 20100 into
        // AuthenticatorException("cipher auth error"). It is disposed at the first check result or
        // on termination, so only auth failures that happen before the first result count.
        return Observable.merge<Pair<Boolean, RL3ParamData?>>(
            chkConnectCommand(pincode, user, password, isNasInitChk),
            Observable.create<Pair<Boolean, RL3ParamData?>>()
            { emitter ->
                subscription = lib.publishProcessor.subscribe {
                    if (it.second.code == 20100) {
                        if (!emitter.isDisposed) emitter.onError(AuthenticatorException("cipher auth error"))
                    }
                }
            })
            .doFinally {
                subscription?.dispose()
            }
            .doOnNext {
                subscription?.dispose()
            }
    }

    fun getConnectData(pincode: String): RL3ParamData? {
        return lib.getConnectData(pincode)
    }

    fun getSslOkHttpClient(pincode: String): OkHttpClient.Builder? {
        // Delegates to nasCommand and may return null.
        return nasCommand.getHttpsBuilder(pincode)
    }

    fun registNew(pincode: String): Observable<PinCgiRegistNewResData> {
        if (deviceType == DeviceType.NAS) {
            // A successful connect maps to false, meaning the pin is already current. An error
            // whose message is "init pin device" maps to true, and only then is the pin
            // registered.
            return connectMain(pincode, null, true).map { false }.toObservable()
                .onErrorReturn {
                    if (it.message == "init pin device") true
                    else {
                        //エラーが発生しているが、initでないので
                        getPincodeCgiException(it)?.let { disconnect(pincode) }
                        throw it
                    }
                }
                .flatMap {
                    if (it) nasCommand.registNew(pincode).toObservable()
                    else throw Exception("already current pin")
                }
                .flatMap {
                    // The device is disconnected after registration, and the registration response
                    // is passed on.
                    disconnect(pincode)
                    Observable.just(it)
                }
        } else {
            // Other device types fail at call time, before any Observable is returned.
            throw Exception("nas only method")
        }
    }
}
