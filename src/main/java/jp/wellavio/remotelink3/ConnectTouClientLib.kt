/*
 * Opens remote and local connections through TouClientLibrary instances cached per pin code and
 * reports the outcome as RxJava Observables of RL3ParamData. One CLibCallback pushes every status
 * callback (tagged true) and error callback (tagged false) into a shared PublishProcessor. connect
 * and connectLocal subscribe to that processor, drop callbacks for other pin codes, and emit a
 * result when status code 10001 arrives. connectingList holds pin codes with an attempt in
 * progress, and connectList holds the established connection data, guarded by locking on the list
 * itself.
 */
package jp.wellavio.remotelink3

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import jp.co.wellavio.touclientlibrary.CLibCallback
import jp.co.wellavio.touclientlibrary.CLibCallbackParam
import jp.co.wellavio.touclientlibrary.CLibEnum
import jp.co.wellavio.touclientlibrary.CLibInitParam
import jp.co.wellavio.touclientlibrary.TouClientLibrary
import jp.wellavio.remotelink3.data.DeviceType
import jp.wellavio.remotelink3.data.RL3ParamData
import jp.wellavio.remotelink3.exception.TouClientLibraryException
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode

import timber.log.Timber

/**
 * deviceType matters only in connectLocal, where it decides between an empty-port result and an
 * error when no ports are given.
 */
class ConnectTouClientLib(internal val deviceType: DeviceType) {
    /**
     * Holds the processor subscription of the latest connect subscription. Each new subscription
     * disposes the previous one, so only one connect per instance listens at a time, whatever its
     * pin code.
     */
    internal var connectDisposable: Disposable? = null
    internal var connectLocalDisposable: Disposable? = null
    /**
     * Shared by all pin codes: connect resets it to 0, status code 10300 overwrites it, and
     * connectErrorMsg puts it into error text.
     */
    var routing: Int = 0
    var clientLibs = ConcurrentHashMap<String, TouClientLibrary>()
    /**
     * Used by getTouClientLibrary only when isMultiInstance is false.
     */
    var touClientLib = TouClientLibrary()
    /**
     * A PublishProcessor does not replay, so a callback that arrives before a listener subscribes
     * is lost. This is why both connect methods subscribe before calling initTouClientLib.
     */
    var publishProcessor: PublishProcessor<Pair<Boolean, CLibCallbackParam>> = PublishProcessor.create<Pair<Boolean, CLibCallbackParam>>();

    /**
     * Copy-on-write, so iteration here can run while callbacks on other threads add or remove pin
     * codes.
     */
    var connectingList : CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
    private val isMultiInstance = true
    /**
     * A plain ArrayList, so every access in this class locks on the list itself.
     */
    var connectList = ArrayList<RL3ParamData>()


    private val callback: CLibCallback = object : CLibCallback() {
        override fun callbackCLibStatus(param: CLibCallbackParam?) {
            param?.run {
                Timber.i("!!!!!! ${param.code}")
                // Status 10001 ends the in-progress state for that pin code before listeners see
                // it. Other status codes leave the pin code in the list.
                if (param.code == 10001) {
                    connectingList.remove(param.pinCode)
                }
                publishProcessor.onNext(Pair(true, param))
            }
        }

        override fun callbackCLibError(param: CLibCallbackParam?) {
            param?.run {
                Timber.e("!!!!!! ${param.code}")
                // Any error ends the in-progress state, whatever its code.
                connectingList.remove(param.pinCode)
                publishProcessor.onNext(Pair(false, param))
            }
        }
    }

    /**
     * The cached library for the pin code is disconnected and replaced when connect is called, not
     * when the Observable is subscribed. The connection itself starts only on subscription, on the
     * computation scheduler.
     */
    fun connect(pincode: String, priority: Int = 1, user: String?, password: String?): Observable<RL3ParamData> {
        // Set by doOnDispose, so callbacks that arrive after the subscriber has disposed are
        // ignored, even while the listener is still attached.
        var dispose = false
        routing = 0

        val lib = clientLibs[pincode]
        if(lib != null){
            lib.disconnect(pincode)
        }
        clientLibs[pincode] = TouClientLibrary()

        val observable = Observable.create<RL3ParamData>(object : ObservableOnSubscribe<RL3ParamData> {
            override fun subscribe(emitter: ObservableEmitter<RL3ParamData>) {
                connectDisposable?.dispose()
                connectDisposable = publishProcessor.subscribe(object : Consumer<Pair<Boolean, CLibCallbackParam>> {
                    override fun accept(pair: Pair<Boolean, CLibCallbackParam>?) {
                        val callbackParam = pair!!.second

                        //PincodeのCallback以外は処理しない
                        if(callbackParam.pinCode != pincode){
                            return
                        }

                        if (pair.first) {
                            val param = pair.second
                            if (dispose) return
                            if (param.code == 10001) {
                                var rl3Param = transferRL3Param(param)
                                if (rl3Param != null) {
                                    Timber.d("connectList add")
                                    replaceConnectData(pincode, rl3Param)

                                    for ((no, port) in rl3Param.portNoList.withIndex()) {
                                        Timber.d("port$no: $port")
                                    }

                                    if (!emitter.isDisposed) {
                                        emitter.onNext(rl3Param)
                                        emitter.onComplete()
                                        // Ending the listener here keeps later callbacks for this
                                        // pin code from reaching an emitter that has already
                                        // completed.
                                        connectDisposable?.dispose()
                                    }
                                }else{
                                    if (!emitter.isDisposed) {
                                        emitter.onError(Exception("callbackParam parse fail"))
                                        connectDisposable?.dispose()
                                    }
                                }
                            } else if (param.code == 10300) {
                                // Code 10300 carries a route list in object. Only its first entry
                                // is logged, and its routing value is kept for later error
                                // messages.
                                val routesList = param.`object` as ArrayList<String>
                                routing = param.routing
                                Timber.d("${routesList[0]} : ${param.routing}")
                            }
                        } else {
                            // An error is skipped when the flag is set or the emitter is
                            // already disposed.
                            if(dispose || emitter.isDisposed) return

                            // The message uses routing as last set by a 10300 callback, so an
                            // error can report the route of an earlier step.
                            val msg = connectErrorMsg(pair.second)
                            emitter.onError(IllegalAccessException(msg))
                            connectDisposable?.dispose()
                        }
                    }
                })
                // con records whether another attempt already owned the pin code's entry in
                // connectingList. A failed start then removes the entry only if this call added
                // it.
                var con = false
                //connectingListに既にptcodeが存在するかチェック
                for (pc in connectingList) {
                    if(pc == pincode){
                        con = true
                        break
                    }
                }
                if(!con){
                    connectingList.add(pincode)
                }
                try {
                    initTouClientLib(pincode,user , password, priority = priority)
                } catch (e: Exception) {
                    if(!con){
                        connectingList.remove(pincode)
                    }
                    // The exception thrown inside subscribe is passed on by Observable.create as
                    // onError to the subscriber.
                    throw e
                }
            }
        }).doOnDispose { dispose = true }
                .subscribeOn(Schedulers.computation())
        return observable
    }

    /**
     * Builds the text "routing:<routing>  connectError id:<code><object>". For example, code 12,
     * object 5 and routing 2 give "routing:2  connectError id:1205". A non-Int object gives the
     * suffix "00".
     */
    internal fun connectErrorMsg(callbackParam: CLibCallbackParam): String {
        var errorId = ""
        if (callbackParam.`object` is Int) {
            // %02d pads only to a minimum of two digits: 5 becomes "05", while 123 stays "123".
            errorId = String.format(Locale.JAPAN, "%02d", `callbackParam`.`object` as Int)
        } else {
            errorId = "00"
        }

        val master = callbackParam.code.toString()
        Timber.w("${callbackParam.pinCode} $master$errorId")
        return "$ERROR_MSG_ROUTING_CODE$routing"+"  $ERROR_MSG_ERROR_ID$master$errorId"
    }

    /**
     * Creates and caches a library when none exists for the pin code, so callers always get an
     * instance.
     */
    fun getTouClientLibrary(pincode: String): TouClientLibrary {
        val lib : TouClientLibrary
        if(isMultiInstance){
            lib = clientLibs[pincode] ?: TouClientLibrary().also { clientLibs[pincode] = it }
        }else{
            lib = touClientLib
        }
        return lib
    }

    /**
     * local接続を実行
     */
    fun connectLocal(pincode: String,ip:String?,ports:ArrayList<Int>?, account:RemoteLink3.Account?) : Observable<RL3ParamData>{
        // Unlike connect, this does not replace the cached library first, does not use
        // connectingList or routing, and runs on the subscriber's thread.
        return Observable.create<RL3ParamData>(object : ObservableOnSubscribe<RL3ParamData> {
            override fun subscribe(emitter: ObservableEmitter<RL3ParamData>) {

                // For a camera with no ports, the result has an empty port list and routing 0. It
                // is appended to connectList without replacing an earlier entry, and the
                // Observable never completes.
                if(ports == null || ports.size == 0){
                    if(deviceType == DeviceType.CAMERA){
                        val rl3Param = RL3ParamData(arrayListOf<Int>(), pincode, 0)
                        rl3Param.localIp = ip
                        Timber.w("#### connectLocal port is empty")

                        synchronized(connectList) { connectList.add(rl3Param) }
                        emitter.onNext(rl3Param)
                        return
                    }else {
                        //カメラ以外の場合以下のエラーを返す
                        emitter.onError(NullPointerException("nas port is null"))
                        return
                    }
                }

                // Shares the single-listener rule with connect, but through its own disposable, so
                // one connect and one connectLocal can listen at the same time.
                connectLocalDisposable?.dispose()
                connectLocalDisposable = publishProcessor.subscribe(object : Consumer<Pair<Boolean, CLibCallbackParam>> {
                    override fun accept(pair: Pair<Boolean, CLibCallbackParam>?) {
                        if(pair!!.second.pinCode != pincode){
                            return
                        }
                        if (pair.first) {
                            val param = pair.second

                            if (param.code == 10001) {
                                var rl3Param = transferRL3Param(param)
                                if (rl3Param != null) {
                                    Timber.w("#### connectLocal has port")
                                    replaceConnectData(pincode, rl3Param)
                                    if (!emitter.isDisposed) {
                                        emitter.onNext(rl3Param)
                                        emitter.onComplete()
                                        connectLocalDisposable?.dispose()
                                    }
                                }else{
                                    if (!emitter.isDisposed) {
                                        emitter.onError(Exception("callbackParam parse fail"))
                                        connectLocalDisposable?.dispose()
                                    }
                                }
                            }
                        } else {
                            // Errors here carry no message, unlike connect's routing and error-id
                            // text.
                            if (!emitter.isDisposed) {
                                emitter.onError(IllegalAccessException())
                                connectLocalDisposable?.dispose()
                            }
                        }
                    }
                })

                // Start failures are passed to onError here rather than rethrown.
                try {
                    initTouClientLib(pincode, account?.user, account?.password, ip, ports, 1)
                }catch (e : Exception){
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            }
        })
    }

    /**
     * Disconnects the pin code, initializes the library with the default settings and the shared
     * callback, then connects with or without options and an explicit address. Return codes 1, 2
     * and 3 become exceptions, and any other code returns normally.
     */
    internal fun initTouClientLib(pincode: String, user: String?, password: String?, ip: String? = null, ports:ArrayList<Int>? = null,priority: Int) {

        val lib = getTouClientLibrary(pincode)
        lib!!.disconnect(pincode)

        val param = getCLibInitParamDefaultSetting()
        param.callback = callback
        val initError = lib.initialize(param)
        if (initError != 0) throw TouClientLibraryException("TouClientLibrary init connectError")
        val retCode: Int
        if (user != null && password != null) {
            // The option string is built twice: once with the real password for the connection and
            // once masked for the log.
            val option = makeInitOptions(user!!, password!!, priority)
            Timber.v(makeInitOptions(user, "****", priority))
            retCode = if (ip != null) lib.connect(pincode, ip, ports, option) else lib.connect(pincode, option)
        } else {
            retCode = if (ip != null) lib.connect(pincode, ip, ports) else lib.connect(pincode)
        }
        if (retCode == 1) {
            throw TouClientLibraryException("pincode connectError")

        } else if (retCode == 2) {
            throw TouClientLibraryException("already login")
        } else if (retCode == 3) {
            throw TouClientLibraryException("TouClientLibrary init connectError")
        }
    }

    /**
     * pincodeの接続を切断する
     */
    fun disconnect(pincode : String): Int {
        // Lookups in connectList and clientLibs use the normalized pin code, while the
        // connectingList check below compares the raw argument.
        val pc = Rl3UtilPinCode(pincode).strPinCode

        synchronized(connectList) {
            val data = getConnectData(pc)
            connectList.remove(data)
        }
        // If no library is cached, getTouClientLibrary creates and caches one, and it is removed
        // again below unless the pin code is still connecting.
        val lib = getTouClientLibrary(pc)
        var reConnectExist : String? = null
        //今現在pincodeに関する再接続中の場合
        for (pc in connectingList) {
            if(pc == pincode){
                reConnectExist = pc
                break
            }
        }

        // Returning -2 leaves the cached library in place, although the connectList entry has
        // already been removed above.
        if(reConnectExist != null){
            //再接続新で接続中のpincodeか判別
            return -2
        }
        if(isMultiInstance) {
            clientLibs.remove(pc)
        }
        // Otherwise the library is dropped from the cache and its own disconnect result is
        // returned.
        return lib!!.disconnect(pc)
    }

    fun disconnectAll() {
        // disconnect() removes entries from connectList, so iterate over a copy
        for (data in synchronized(connectList) { ArrayList(connectList) }) {
            if(data?.pinCode != null) {
                disconnect(data.pinCode)
            }
        }
    }

    /**
     * @return [RL3ParamData]
     */
    /** Puts rl3Param in place of any earlier entry for the pin code, as one step under the list's lock. */
    private fun replaceConnectData(pincode : String, rl3Param : RL3ParamData) {
        synchronized(connectList) {
            getConnectData(pincode)?.let { connectList.remove(it) }
            connectList.add(rl3Param)
        }
    }

    /**
     * Returns the first entry whose pin code matches the normalized form, or null. The JVM lock is
     * reentrant, so replaceConnectData can call this while it already holds the lock.
     */
    fun getConnectData(pincode : String) : RL3ParamData?{
        val pc = Rl3UtilPinCode(pincode).strPinCode

        synchronized(connectList) {
            for (data in connectList) {
                if(data.pinCode.contentEquals(pc)){
                    return data
                }
            }
        }
        return null
    }

    /**
     * Every initialize call gets a fresh parameter object with fixed center and STUN servers,
     * HTTPS transport and encryption scheme NONE.
     */
    private fun getCLibInitParamDefaultSetting(): CLibInitParam {
        val param = CLibInitParam()
        param.setCenterServerAddr("center.service.example")
        param.centerServerPort = 443

        param.setStunServerAddr("stun.service.example")
        param.stunServerPort = 3478

        param.communicationType = CLibEnum.CommunicationType.HTTPS

        param.encryptionScheme = CLibEnum.EncryptionScheme.NONE

        return param
    }

    /**
     * The cast checks only that object is an ArrayList. Element types are erased, so non-Int
     * elements pass here. A null or other type makes the cast throw, and the method returns null.
     */
    internal fun transferRL3Param(callbackParam: CLibCallbackParam): RL3ParamData? {
        val portNoList: ArrayList<Int>
        try {
            portNoList = callbackParam.`object` as ArrayList<Int>
        } catch (e: Exception) {
            return null
        }
        val routing = callbackParam.routing
        val pincode = callbackParam.pinCode
        return RL3ParamData(portNoList, pincode, routing)
    }

    /**
     * Joins the fields with CRLF. For example, user "a", password "b" and priority 1 give
     * "userName=a\r\npassword=b\r\npriority=1".
     */
    private fun makeInitOptions(user: String, password: String, priority: Int): String {
        if (user != null && password != null) {
            return "userName=" + user +
                    "\r\npassword=" + password +
                    "\r\npriority=" + priority
        }

        return "priority=" + priority
    }

    /**
     * Prefixes that connectErrorMsg places in front of the routing value and the error id.
     */
    companion object {
        val ERROR_MSG_ERROR_ID = "connectError id:"
        val ERROR_MSG_ROUTING_CODE = "routing:"
    }
}
