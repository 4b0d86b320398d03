/*
 * Declares the Retrofit endpoints of the device's CGI interface: form-encoded PIN-code posts, two
 * public GET queries and a pass-through GET under /remoteui2. Each call returns a Maybe of the raw
 * ResponseBody, and the caller parses it.
 */
package jp.wellavio.remotelink3.cgi

import io.reactivex.Maybe
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface Rl3CgiServer {
    @FormUrlEncoded
    @POST("/rl3/pincode.cgi")
    fun postPincodeCgi(@Field("command") command: String, @Field("pincode") pincode: String): Maybe<ResponseBody>

    @FormUrlEncoded
    @POST("/rl3/pincode.cgi")
    fun postPincodeCgi(@Field("command") command: String, @Field("pincode") pincode: String, @Field("getinfo") bGetinfo: Boolean): Maybe<ResponseBody>

    @GET("/rl3/public/rl3devinfo.cgi")
    fun getRl3DevInfoCgi(): Maybe<ResponseBody>

    @GET("/rl3/public/key.cgi")
    fun getKey(): Maybe<ResponseBody>

    /**
     * encoded = true sends command without escaping, so it can carry a sub-path and query.
     */
    @GET("/remoteui2{command}")
    fun getRemoteUiCommand(@Path(value = "command", encoded = true) command: String): Maybe<ResponseBody>
}
