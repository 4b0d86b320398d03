/*
 * Replaces Glide's network loader for GlideUrl, so images are fetched through the application's
 * download/upload OkHttp client built with the current PIN code.
 */
package jp.wellavio.remotelinkfiles.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Timber.d("glide module call");

        // The client is taken once, when Glide builds its registry, so it carries the PIN code in
        // effect at that moment and not later changes.
        OkHttpClient downloadUploadHttpClient =  RLFApplication.getInstance().getDownloadUploadHttpClient(StateUtils.getPincode());
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(downloadUploadHttpClient));
    }
}
