// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.upstream.DefaultUriDataSource:
// reads http(s) URLs (through the given http data source, else itself with the given User-Agent; an
// answer other than 2xx is an error), files (a file: URI or a bare path) and anything else through
// the ContentResolver.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements DataSource {
    private final Context context;
    private final String userAgent;
    private final DataSource httpDataSource;
    private DataSource openHttp;
    private HttpURLConnection connection;
    private InputStream stream;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.httpDataSource = null;
    }

    /**
     * The listener is ignored in this stub, while the library hands it to the data sources it
     * creates so that they report their transfers.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, DataSource httpDataSource) {
        this.context = context.getApplicationContext();
        this.userAgent = null;
        this.httpDataSource = httpDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (httpDataSource != null && ("http".equals(scheme) || "https".equals(scheme))) {
            openHttp = httpDataSource;
            return openHttp.open(dataSpec);
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                close();
                throw new IOException("Response code: " + code);
            }
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        }
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            stream = new FileInputStream(file);
            return file.length();
        }
        // Any scheme other than http(s) and file goes to the ContentResolver here, unlike the
        // library, which reads asset: URIs from the app's assets.
        stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return openHttp != null ? openHttp.read(buffer, offset, readLength) : stream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        try {
            if (openHttp != null) {
                openHttp.close();
            }
            if (stream != null) {
                stream.close();
            }
        } finally {
            openHttp = null;
            stream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
