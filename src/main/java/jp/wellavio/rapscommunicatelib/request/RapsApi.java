/*
 * Retrofit interface for the RAPS commands. Every command method POSTs its body to the same
 * api.cgi path, and the commands differ only by the type attribute on the body's request element.
 * Bodies are Simple XML-annotated classes, so the Retrofit instance needs a converter that writes
 * them. Responses come back as a raw ResponseBody for the caller to parse and close.
 */
package jp.wellavio.rapscommunicatelib.request;

import jp.wellavio.rapscommunicatelib.request.data.AuthRequestData;
import jp.wellavio.rapscommunicatelib.request.data.CopyRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DeleteRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DisableurlRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DisconnectRequestData;
import jp.wellavio.rapscommunicatelib.request.data.DownloadRequestData;
import jp.wellavio.rapscommunicatelib.request.data.FindRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetdirRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetinfoRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetmminfoRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetresizedimageRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GetsharelistRequestData;
import jp.wellavio.rapscommunicatelib.request.data.GeturlRequestData;
import jp.wellavio.rapscommunicatelib.request.data.MkdirRequestData;
import jp.wellavio.rapscommunicatelib.request.data.MoveRequestData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * RAPS APIのRetrofitインターフェース
 */
public interface RapsApi {

    /**
     * A path with a leading slash is resolved against the host root, so any path in the base URL
     * is dropped.
     */
    @POST("/raps/api.cgi")
    Call<ResponseBody> getGetinfo(@Body GetinfoRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getAuth(@Body AuthRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getDisconnect(@Body DisconnectRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getGetsharelist(@Body GetsharelistRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getGetdir(@Body GetdirRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getFind(@Body FindRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getMkdir(@Body MkdirRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getGetmminfo(@Body GetmminfoRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getCopy(@Body CopyRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getMove(@Body MoveRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getDelete(@Body DeleteRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getDownload(@Body DownloadRequestData requestData);

    /**
     * Takes a ready-made RequestBody instead of a data class, so the caller assembles the upload
     * body itself.
     */
    @POST("/raps/api.cgi")
    Call<ResponseBody> getUpload(@Body RequestBody requestBody);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getGeturl(@Body GeturlRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getDisableurl(@Body DisableurlRequestData requestData);

    @POST("/raps/api.cgi")
    Call<ResponseBody> getResizedimage(@Body GetresizedimageRequestData requestData);

    /**
     * Sends a GET to a full URL supplied per call. With Streaming the body is not buffered in
     * memory, so the caller must read it incrementally and close it.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String serverUrl);
}
