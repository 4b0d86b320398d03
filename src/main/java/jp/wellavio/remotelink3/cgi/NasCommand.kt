/*
 * Runs pincode-keyed CGI commands against a device reached through localhost ports looked up with
 * lib.getConnectData, and turns the replies into Booleans, connection pairs or PincodeCgiException
 * errors. Each call first builds an OkHttp client: plain HTTP, or HTTPS with a per-pincode socket
 * factory that may first have to fetch and save a key over HTTP. It then posts through
 * RL3CgiModule and parses the XML reply with Persister. check_current replies are cached in
 * checkCurrentResDatas when info is requested, and both chkConnect variants read that cache to
 * reject a reply whose pchk is 1.
 */
package jp.wellavio.remotelink3.cgi

import android.content.Context

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLHandshakeException

import jp.wellavio.remotelink3.ConnectTouClientLib
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckCurrentResData
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckInitResData
import jp.wellavio.remotelink3.cgi.data.PinCgiRegistNewResData
import jp.wellavio.remotelink3.data.RL3ParamData
import jp.wellavio.remotelink3.exception.PincodeCgiException
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode
import jp.wellavio.remotelink3.utils.ssl.SslUtils

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import org.simpleframework.xml.core.Persister

class NasCommand(private val lib: ConnectTouClientLib, private val context: Context) {

    /**
     * Keyed by the pincode string exactly as passed in, written only when getInfo is true and
     * never cleared here, so a later call with getInfo false still checks the entry from an
     * earlier call.
     */
    val checkCurrentResDatas = HashMap<String, PinCgiCheckCurrentResData>()

    /**
     * Always requests info so the cache entry checked below is fresh, and does the init check only
     * after a connect attempt has emitted.
     */
    fun chkConnectWithInit(pincode: String, isHttps: Boolean = true): Observable<Pair<Boolean, RL3ParamData?>> {
        return _chkConnect(pincode, isHttps, true)
            .flatMap {
                // The zip keeps only the connect pair and drops the init Boolean, but a
                // PincodeCgiException from chkInitPincode still fails the whole stream.
                Observable.zip(
                    Observable.just(it),
                    chkInitPincode(pincode).toObservable(),
                    BiFunction<Pair<Boolean, RL3ParamData?>, Boolean, Pair<Boolean, RL3ParamData?>>
                    { data, initRes -> data }
                )
            }
            .map {
                // Also runs when the pair is (false, null), so a cached entry from an earlier
                // successful check can turn a failed connect into this error.
                if (checkCurrentResDatas[pincode]?.pchk == 1) {
                    throw PincodeCgiException("nas admin init password")
                }
                return@map it
            }
    }

    fun chkConnect(
        pincode: String,
        isHttps: Boolean = true,
        getInfo: Boolean = false
    ): Observable<Pair<Boolean, RL3ParamData?>> {
        return _chkConnect(pincode, isHttps, getInfo)
            .map {
                if (checkCurrentResDatas[pincode]?.pchk == 1) {
                    throw PincodeCgiException("nas admin init password")
                }
                return@map it
            }
    }

    private fun _chkConnect(
        pincode: String,
        isHttps: Boolean = true,
        getInfo: Boolean = false
    ): Observable<Pair<Boolean, RL3ParamData?>> {
        // Retries once after 300 ms when the first attempt fails with an SSL handshake error
        return chkConnectWithoutSslChk(pincode, isHttps, getInfo)
            .retryWhen {
                // Pairs each error with 0 or 1. Only an SSL handshake error at 0 waits 300 ms and
                // resubscribes, and any other error, or the second failure, is re-emitted.
                it.zipWith(Observable.range(0, 2), BiFunction<Throwable, Int, Pair<Throwable, Int>> { throwable, retryCount -> Pair(throwable, retryCount) })
                    .flatMap {
                        if (it.second == 0 && it.first is SSLHandshakeException) {
                            Observable.timer(300, TimeUnit.MILLISECONDS)
                        } else {
                            Observable.error(it.first)
                        }
                    }
            }
            .onErrorResumeNext(Function<Throwable, Observable<Pair<Boolean, RL3ParamData?>>> {
                // An SSL handshake error left over after the retry becomes (false, null). Other
                // errors, such as PincodeCgiException, still propagate.
                if (it is SSLHandshakeException) Observable.just<Pair<Boolean, RL3ParamData?>>(Pair(false, null)) else Observable.error(it)
            })
    }

    private fun chkConnectWithoutSslChk(
        pincode: String,
        isHttps: Boolean,
        getInfo: Boolean
    ): Observable<Pair<Boolean, RL3ParamData?>> {
        // Without connect data for this pincode, it reports "not connected" instead of an error.
        lib.getConnectData(pincode) ?: return Observable.just(Pair(false, null))
        (if (isHttps) getHttpsUrl(pincode) else getHttpUrl(pincode))?.let { url ->
            val client = if (isHttps) {
                // A null builder, for example when no key or trust manager is available, also
                // yields (false, null).
                getHttpsBuilder(pincode)?.let { setTimeout(it) }?.build()
                    ?: return Observable.just(Pair(false, null))
            } else {
                setTimeout(getHttpBuilder()).build()
            }
            return RL3CgiModule.provideRl3CgiServer(client, url)
                .postPincodeCgi("check_current", pincode, getInfo)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .map {
                    // The response body is read as XML, and result 1 is treated as a rejected
                    // pincode.
                    val data = Persister().read(PinCgiCheckCurrentResData::class.java, it.string())
                    if (data.result == 1) {
                        throw PincodeCgiException("pincode is not connect pin")
                    }
                    if (getInfo) {
                        checkCurrentResDatas[pincode] = data
                    }
                    return@map Pair(true, lib.getConnectData(pincode))
                }.onErrorResumeNext(Function<Throwable, Observable<Pair<Boolean, RL3ParamData?>>> {
                    // The stored certificate for this pincode is deleted before the handshake
                    // error is re-emitted, so the retry in _chkConnect sees it.
                    when (it) {
                        is PincodeCgiException -> return@Function Observable.error(it)
                        is SSLHandshakeException -> {
                            SslUtils.deleteCertificateFile(context, pincode)
                            return@Function Observable.error(it)
                        }
                    }
                    // Any other failure, such as an I/O error or a parse error, is reported as
                    // (false, null) rather than an error.
                    return@Function Observable.just<Pair<Boolean, RL3ParamData?>>(Pair(false, null))
                })
        }
        // Reached when the port list has no entry for the requested scheme.
        return Observable.just(Pair(false, null))
    }

    /**
     * The client is built when this method is called, not on subscription, so getHttpsBuilder may
     * block the caller while it fetches a key.
     */
    fun chkInitPincode(pincode: String): Maybe<Boolean> {
        val client =
            (getHttpsBuilder(pincode)?.let { setTimeout(it) }?.build()
                ?: return Maybe.error(IOException("get ssl client error")))
        val url = (getHttpsUrl(pincode) ?: return Maybe.error(NullPointerException("get url error")))
        return RL3CgiModule.provideRl3CgiServer(client, url)
            .postPincodeCgi("check_init", pincode)
            .map {
                val data = Persister().read(PinCgiCheckInitResData::class.java, it.string())
                // result 0 is raised as an error, and any other value means true.
                if (data.result == 0) {
                    throw PincodeCgiException("init pin device")
                }
                return@map true
            }
            .onErrorResumeNext(Function<Throwable, Maybe<Boolean>> {
                when (it) {
                    is PincodeCgiException -> return@Function Maybe.error(it)
                    is SSLHandshakeException -> SslUtils.deleteCertificateFile(context, pincode)
                }
                // Handshake and network failures give false, and handshake failures also delete
                // the stored certificate first.
                return@Function Maybe.just(false)
            })
    }

    fun registNew(pincode: String): Maybe<PinCgiRegistNewResData> {
        // Registration gets 60-second timeouts instead of the default 10.
        val client = (getHttpsBuilder(pincode)?.let { setTimeout(it, 60) }?.build() ?: return Maybe.error(
            IOException("get ssl client error")
        ))
        val url = getHttpsUrl(pincode) ?: return Maybe.error(NullPointerException("get url error"))
        return RL3CgiModule.provideRl3CgiServer(client, url)
            .postPincodeCgi("regist_new", pincode)
            .map { return@map Persister().read(PinCgiRegistNewResData::class.java, it.string()) }
            .doOnError {
            }
    }

    /**
     * Any successful response means true and any request error means false, but a missing client
     * or URL is still returned as an error.
     */
    fun chkRemoteUi(pincode: String): Maybe<Boolean> {
        val client = (getHttpsBuilder(pincode)?.let { setTimeout(it) }?.build() ?: return Maybe.error(
            IOException("get ssl client error")
        ))
        val url = getHttpsUrl(pincode) ?: return Maybe.error(NullPointerException("get url error"))
        return RL3CgiModule.provideRl3CgiServer(client, url)
            .getRemoteUiCommand("")
            .map { true }
            .onErrorReturn {
                false
            }
    }

    /**
     * logoffurl is passed as the command path, with the same true/false mapping as chkRemoteUi.
     */
    fun logoffRemoteUi(pincode: String, logoffurl: String): Maybe<Boolean> {
        val client = (getHttpsBuilder(pincode)?.let { setTimeout(it) }?.build() ?: return Maybe.error(
            IOException("get ssl client error")
        ))
        val url = getHttpsUrl(pincode) ?: return Maybe.error(NullPointerException("get url error"))
        return RL3CgiModule.provideRl3CgiServer(client, url)
            .getRemoteUiCommand(logoffurl)
            .map { true }
            .onErrorReturn {
                false
            }
    }

    private fun getHttpUrl(pincode: String): String? {
        // Lookup uses the normalized strPinCode, whereas chkConnectWithoutSslChk looks up the raw
        // pincode.
        val pinCode = Rl3UtilPinCode(pincode).strPinCode
        val port = lib.getConnectData(pinCode)?.let {
            return@let if (it.portNoList.size > 0) {
                it.portNoList[0]
            } else null
        }
        return port?.let {
            "http://localhost:$it"
        }
    }

    private fun getHttpsUrl(pincode: String): String? {
        val pinCode = Rl3UtilPinCode(pincode).strPinCode
        val port = lib.getConnectData(pinCode)?.let {
            return@let if (it.portNoList.size > 1) {
                it.portNoList[1]
            } else null
        }
        return port?.let {
            "https://localhost:$it"
        }
    }

    /**
     * Returns null, not an exception, whenever the socket factory or trust manager can't be
     * obtained.
     */
    fun getHttpsBuilder(pincode: String): OkHttpClient.Builder? {
        val pinCode = Rl3UtilPinCode(pincode).strPinCode
        val builder = OkHttpClient()
            .newBuilder()
            .connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS))
        builder.hostnameVerifier(SslUtils.hostnameVerifier)
        var factory = SslUtils.getSSLSocketFactory(context, pinCode)
        if (factory == null) {
            // No stored key yet: fetch it from the device over HTTP and save it
            try {
                // blockingGet waits on the plain-HTTP key request, bounded by its 10-second
                // timeouts. Any failure while fetching or saving the key returns null.
                val keyData = getHttpsKeyData(pinCode).blockingGet()
                SslUtils.saveSSLKeyData(context, pinCode, keyData)
                factory = SslUtils.getSSLSocketFactory(context, pinCode)
            } catch (e: Exception) {
                return null
            }
        }
        if (factory != null) {
            val manager = SslUtils.getTrustManager(context)
            // A null trust manager makes the whole builder unusable, so null is returned.
            manager?.let {
                builder.sslSocketFactory(factory, manager)
            } ?: return null
        } else {
            return null
        }
        return builder
    }

    private fun getHttpBuilder(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder()
    }

    /**
     * Applies one value in seconds to the read, connect and write timeouts, changes the builder in
     * place and returns the same instance.
     */
    private fun setTimeout(builder: OkHttpClient.Builder, timeout: Long = 10): OkHttpClient.Builder {
        builder.readTimeout(timeout, TimeUnit.SECONDS)
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
        builder.writeTimeout(timeout, TimeUnit.SECONDS)
        return builder
    }

    /**
     * The key is fetched over the HTTP port at index 0, because the HTTPS client can't be built
     * until the key is saved.
     */
    private fun getHttpsKeyData(pincode: String): Maybe<ByteArray> {
        val client = (getHttpBuilder()
            .let { setTimeout(it) }
            .build())
        val url = (getHttpUrl(pincode)
            ?: return Maybe.error(NullPointerException("get url error")))
        return RL3CgiModule.provideRl3CgiServer(client, url)
            .getKey()
            .map { return@map it.bytes() }
    }
}
