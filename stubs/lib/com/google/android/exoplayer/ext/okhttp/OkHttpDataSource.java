// Stands in for ExoPlayer 1's OkHttp extension (r1.5.x, not served here),
// com.google.android.exoplayer.ext.okhttp.OkHttpDataSource: reads an http(s) URL over the given
// OkHttp client (its TLS settings with it), with the given User-Agent; an answer other than 2xx, or a
// content type the predicate rejects, is an error.
package com.google.android.exoplayer.ext.okhttp;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSource implements DataSource {
    private final OkHttpClient client;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private Response response;

    public OkHttpDataSource(OkHttpClient client, String userAgent, Predicate<String> contentTypePredicate) {
        this.client = client;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request request = new Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent).build();
        response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            close();
            throw new IOException("Response code: " + response.code());
        }
        String contentType = response.body().contentType() == null ? null : response.body().contentType().toString();
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            close();
            throw new IOException("Invalid content type: " + contentType);
        }
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return response.body().byteStream().read(buffer, offset, readLength);
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
    }
}
