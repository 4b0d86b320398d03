/*
 * Creates Retrofit services bound to the connected device's endpoint, using the download/upload
 * client that the application builds for the current pincode. A nonzero startPos adds an
 * interceptor that sets a Range header on every request, so a download can resume partway.
 */
package jp.wellavio.remotelinkfiles.command.download;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

import timber.log.Timber;

public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass, long startPos) {
        String pincode = StateUtils.getPincode();
        OkHttpClient downloadHttpClient = RLFApplication.getInstance().getDownloadUploadHttpClient(pincode);
        // A startPos of 0 keeps the client as it is and fetches the whole file. For 1024, each
        // request carries Range: bytes=1024-, which asks for byte 1024 through the end.
        if (startPos != 0) {
            OkHttpClient.Builder builder = downloadHttpClient.newBuilder();
            builder.addInterceptor(chain -> {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Range", "bytes=" + startPos + '-')// startPos to EOF
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                Timber.d("intercept:" + request.headers("Range"));

                return chain.proceed(request);
            });
            // The interceptor exists only on this derived client; the application's client is not
            // modified.
            downloadHttpClient = builder.build();
        }

        Retrofit downloadRetrofit = new Retrofit.Builder()
                .baseUrl(StateUtils.getConnectingLandiskData().getEndPoint())
                .client(downloadHttpClient)
                .build();

        return downloadRetrofit.create(serviceClass);
    }
}
