/*
 * Retrofit declarations for the device's pincode CGI, public key CGI and remote UI. Paths start
 * with a slash, so they resolve from the host root of the base URL rather than from its path. The
 * remote UI path takes its suffix unencoded.
 */
package jp.wellavio.remotelinkfiles.command.landiskcgi.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LandiskCgi {

    @FormUrlEncoded
    @POST("/rl3/pincode.cgi")
    Call<ResponseBody> postPincodeCgi(@Field("command") String command, @Field("pincode") String pincode);

    /**
     * Same form post as above, with an extra getinfo field.
     */
    @FormUrlEncoded
    @POST("/rl3/pincode.cgi")
    Call<ResponseBody> postPincodeCgi(@Field("command") String command, @Field("pincode") String pincode, @Field("getinfo") boolean getinfo);

    @SuppressWarnings("JavaDoc")
    @GET("/rl3/public/key.cgi")
    Call<ResponseBody> getKey();

    /**
     * リモートUIへのURLにGETリクエストを送る
     */
    @GET("/remoteui2{command}")
    Call<ResponseBody> postRemoteUiCommand(@Path(value = "command", encoded = true) String command);
}
