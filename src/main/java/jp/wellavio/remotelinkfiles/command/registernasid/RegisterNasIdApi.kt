/*
 * Retrofit API for the notification service. getMacAddress sends the application name and token as
 * query parameters and yields device IDs. registerToken posts a RegisterRequest as the body. Both
 * suspend and return the raw Response, so callers must check the status and body themselves.
 */
package jp.wellavio.remotelinkfiles.command.registernasid

import jp.wellavio.remotelinkfiles.command.registernasid.request.RegisterRequest
import jp.wellavio.remotelinkfiles.command.registernasid.response.GetMacAddressData
import jp.wellavio.remotelinkfiles.command.registernasid.response.OauthToken
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RegisterNasIdApi {
    /**
     * Device ID Get Api
     */
    @GET("/nas-notification/get-macAddress")
    suspend fun getMacAddress(
        @Query("applicationName") applicationName: String,
        @Query("applicationToken") applicationToken: String,
    ) : Response<GetMacAddressData>

    /**
     * Device Token Register Api
     */
    @POST("/nas-notification/token-register")
    suspend fun registerToken(
      @Body request: RegisterRequest
    ) : Response<OauthToken>

}
