/*
 * Retrofit interface that GETs a full URL given at call time; @Streaming hands back the body
 * unbuffered, so large files are read as a stream.
 */
package jp.wellavio.remotelinkfiles.command.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadService {
    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String url);
}
