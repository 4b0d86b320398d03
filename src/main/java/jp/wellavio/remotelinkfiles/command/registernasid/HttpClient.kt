package jp.wellavio.remotelinkfiles.command.registernasid

import okhttp3.OkHttpClient

/**
 * The OkHttp client of the push-registration service, shared; requests tagged with a
 * ProgressCallback report their upload progress.
 */
object HttpClient {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(ProgressInterceptor())
            .build()
    }

    fun provideOkHttpClient(): OkHttpClient = client
}
