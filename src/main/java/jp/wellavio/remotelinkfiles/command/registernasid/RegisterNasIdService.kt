/*
 * Builds the RegisterNasIdApi implementation on first access to instance, using HttpClient's
 * OkHttpClient and Gson conversion.
 */
package jp.wellavio.remotelinkfiles.command.registernasid

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RegisterNasIdService {

    /**
     * lazy is synchronized by default, so concurrent first reads share one instance.
     */
    val instance: RegisterNasIdApi by lazy {

        val retrofit = Retrofit.Builder()
            .baseUrl("https://nas-notification-api.example/")
            .client(HttpClient.provideOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        retrofit.create(RegisterNasIdApi::class.java)
    }
}
