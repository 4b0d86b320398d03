/*
 * Creates a camera CGI service on a caller-supplied OkHttp client and base URL, with RxJava 2 call
 * adaptation.
 */
package jp.wellavio.remotelink3.cgi

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object CameraCgiModule {
  /**
   * サーバ読み出し
   * @param client
   * @param url
   * @return
   */
  fun provideCameraCgiServer(client: OkHttpClient, url: String): CameraCgiServer {
    // No converter factory is added, so the service methods can only return raw bodies such as
    // ResponseBody.
    val retrofit =
      Retrofit.Builder()
        .client(client)
        .baseUrl(url)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
    return retrofit.create(CameraCgiServer::class.java)
  }
}
