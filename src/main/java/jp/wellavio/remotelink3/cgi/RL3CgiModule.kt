/*
 * Creates the Rl3 CGI service on a caller-supplied OkHttp client and base URL, with RxJava 2 call
 * adaptation.
 */
package jp.wellavio.remotelink3.cgi

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RL3CgiModule {
  /**
   * サーバ読み出し
   * @param client
   * @param url
   * @return
   */
  fun provideRl3CgiServer(client: OkHttpClient, url:String) : Rl3CgiServer {
    // A new Retrofit instance is built for each call, so each client and URL pair gets its own
    // service.
    val retrofit =
        Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    return retrofit.create(Rl3CgiServer::class.java)
  }
}
