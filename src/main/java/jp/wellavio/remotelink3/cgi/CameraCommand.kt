/*
 * Checks and sets up access to a device through local ports that the connection library reports
 * for a pincode. Each call finds the port in the library's connect data and builds a fresh OkHttp
 * client with digest credentials. It then calls a CGI through Retrofit and RxJava. chkConnect
 * tries the Rl3 device-info CGI first and falls back to the camera parameter CGI. chkInitPincode
 * and registNew post pincode commands and turn the XML result code into a boolean.
 */
package jp.wellavio.remotelink3.cgi

import android.content.Context
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.NoRouteToHostException
import jp.wellavio.remotelink3.ConnectTouClientLib
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckCurrentResDataCamera
import jp.wellavio.remotelink3.cgi.data.PinCgiCheckInitResData
import jp.wellavio.remotelink3.cgi.data.PinCgiRegistNewResData
import jp.wellavio.remotelink3.cgi.extension.setDigestAuth
import jp.wellavio.remotelink3.cgi.extension.setTimeout10Sec
import jp.wellavio.remotelink3.data.RL3ParamData
import jp.wellavio.remotelink3.utils.Rl3UtilPinCode
import okhttp3.OkHttpClient
import org.simpleframework.xml.core.Persister
import timber.log.Timber

/**
 * カメラ制御用
 */
class CameraCommand(
    private val lib: ConnectTouClientLib,
    private val context: Context
) {

  fun chkConnect(pincode: String, user: String, password: String): Observable<Pair<Boolean, RL3ParamData?>> {
    // If the pincode has no connect data, this emits a single failure pair without sending any
    // request.
    lib.getConnectData(pincode) ?: return Observable.just<Pair<Boolean, RL3ParamData?>>(Pair(false, null))

    // Both observables are only assembled here, and Retrofit's Rx calls are deferred, so the
    // fallback request is sent only when the first check errors.
    val chkConnectObservable =
        chkConnectByRl3DevInfo(pincode, user, password)

    val chkPermissionChkObservable =
            chkConnectByGetPnvParam(pincode, user, password)


    return chkConnectObservable
        .onErrorResumeNext{ t:Throwable ->
          Timber.w(t)
          // An unreachable host ends as false. Any other error, such as an HTTP error status, is
          // retried against the camera parameter CGI, and errors from that call also become false.
          when(t) {
          is NoRouteToHostException -> {
            //接続エラー
            Observable.just(false)
          }
            //ないvplはStatusからはけないため　つながっているのは確定なので追加チェックする
            //NVRの場合は認証チェック
              else -> {chkPermissionChkObservable.onErrorReturn { false }}
          }
        }
        .map{
          // Connect data is read again on success, and a false result always pairs with null.
          if(it) Pair(true,lib.getConnectData(pincode)) else Pair(false,null)
        }
  }

  //接続可否　状態チェック
  private fun chkConnectByCheckCurrent(pincode: String, user: String, password: String): Observable<Boolean>{
    val httpUrl = getHttpUrl(pincode) ?: return Observable.just(false)

    //ダイジェスト認証設定
    val client = getHttpBuilder().setTimeout10Sec().setDigestAuth(user,password).build()

    return RL3CgiModule.provideRl3CgiServer(client, httpUrl)
        .postPincodeCgi("check_current", pincode)
        .subscribeOn(Schedulers.io())
        .toObservable()
        .map{
          val res = Persister().read(PinCgiCheckCurrentResDataCamera::class.java,it.string())
          res.result?.let{result -> result == 0} ?: false
        }
  }

  //接続可否　状態チェック
  private fun chkConnectByRl3DevInfo(pincode: String, user: String, password: String): Observable<Boolean>{
    val httpUrl = getHttpUrl(pincode) ?: return Observable.just(false)

    //ダイジェスト認証設定
    val client = getHttpBuilder().setTimeout10Sec().setDigestAuth(user,password).build()

    // Any response body counts as connected, and non-2xx statuses arrive as errors for chkConnect
    // to handle.
    return RL3CgiModule.provideRl3CgiServer(client, httpUrl)
        .getRl3DevInfoCgi()
        .subscribeOn(Schedulers.io())
        .map { true }
        .toObservable()
  }

  //接続＋パーミッションチェック　状態チェック
  //NVRだと承認コードなしだとエラーが帰る
  private fun chkConnectByGetPnvParam(pincode: String, user: String, password: String): Observable<Boolean>{
    // This uses the camera CGI port, which is the third entry of the port list.
    val httpUrl = getHttpUrl(pincode,false) ?: return Observable.just(false)

    //ダイジェスト認証設定
    val client = getHttpBuilder().setTimeout10Sec().setDigestAuth(user,password).build()

    return CameraCgiModule.provideCameraCgiServer(client, httpUrl)
        .getPnvParam()
        .subscribeOn(Schedulers.io())
        .map { true }
        .toObservable()
  }

  //初期化可否  IDパス設定してCGIが呼び出せるかどうか
  //正常でない場合失敗する
  fun chkInitPincode(pincode: String, user: String, password: String): Maybe<Boolean> {
    //ダイジェスト認証設定
    val client = getHttpBuilder().setTimeout10Sec().setDigestAuth(user,password).build()

    val httpUrl = getHttpUrl(pincode)

    if (httpUrl != null) {
      return RL3CgiModule.provideRl3CgiServer(client, httpUrl)
          .postPincodeCgi("check_init", pincode)
          .map {
            // Result 1 means initialization is possible and an absent result gives false. There is
            // no subscribeOn, so the request runs on the caller's scheduler.
            val res = Persister().read(PinCgiCheckInitResData::class.java,it.string())
            res.result?.let{result -> result == 1} ?: false
          }
    } else {
      // A missing port is an error here, while the connect checks return false in that case.
      return Maybe.error(NullPointerException("get url error"))
    }
  }

  //パーミッション取得
  fun registNew(pincode: String, user: String, password: String): Maybe<Boolean> {
    val client = getHttpBuilder().setTimeout10Sec().setDigestAuth(user,password).build() ?: return Maybe.error(IOException("get ssl client error"))

    val httpUrl = getHttpUrl(pincode)

    if (httpUrl != null) {
      return RL3CgiModule.provideRl3CgiServer(client, httpUrl)
          .postPincodeCgi("regist_new", pincode)
          .map {
            val res = Persister().read(PinCgiRegistNewResData::class.java,it.string())
            // Registration succeeds only for result 0.
            res.result?.let{result -> result == 0} ?: false
          }
    } else {
      return Maybe.error(NullPointerException("get url error"))
    }
  }

  /**
   * The pincode is normalized before lookup. forRl3 picks port index 0 for the Rl3 CGI and index 2
   * for the camera CGI, so a port of 8080 gives a base URL on localhost port 8080.
   */
  private fun getHttpUrl(pincode: String, forRl3: Boolean = true): String?{
    val pinCode  = Rl3UtilPinCode(pincode).strPinCode
    val port = lib.getConnectData(pinCode)?.let{
      if(forRl3) it.portNoList?.get(0) else it.portNoList?.get(2)
    }

    return port?.let {
      "http://localhost:$it"
    }
  }
  /**
   * A new client for each request keeps each call's credentials and timeout separate.
   */
  private fun getHttpBuilder(): OkHttpClient.Builder {
    return OkHttpClient().newBuilder()
  }
}
