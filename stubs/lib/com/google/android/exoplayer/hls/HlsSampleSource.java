// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.hls.HlsSampleSource
// (with its playlist fetching folded in): preparing loads the playlist through the DataSource and
// checks it is one (#EXTM3U); no segment is loaded (nothing is decoded).
package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HlsSampleSource implements SampleSource {
    private final Uri playlistUri;
    private final DataSource dataSource;
    private boolean prepared;

    public HlsSampleSource(Uri playlistUri, DataSource dataSource) {
        this.playlistUri = playlistUri;
        this.dataSource = dataSource;
    }

    @Override
    public synchronized void prepare(long positionUs) throws IOException {
        if (prepared) {
            return;
        }
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(playlistUri));
            byte[] buffer = new byte[4096];
            for (int n; (n = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                playlist.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        if (!new String(playlist.toByteArray(), StandardCharsets.UTF_8).trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header.");
        }
        prepared = true;
    }

    @Override
    public synchronized void release() {
        prepared = false;
    }
}
