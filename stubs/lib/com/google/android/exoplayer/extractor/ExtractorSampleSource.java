// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.extractor.ExtractorSampleSource:
// progressive media (a file or a URL). Preparing opens the media through the DataSource, so a
// missing file or a refused URL is an error; no extractor reads its samples (nothing is decoded).
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private boolean prepared;

    public ExtractorSampleSource(Uri uri, DataSource dataSource) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public synchronized void prepare(long positionUs) throws IOException {
        if (prepared) {
            return;
        }
        try {
            dataSource.open(new DataSpec(uri));
        } finally {
            dataSource.close();
        }
        prepared = true;
    }

    @Override
    public synchronized void release() {
        prepared = false;
    }
}
