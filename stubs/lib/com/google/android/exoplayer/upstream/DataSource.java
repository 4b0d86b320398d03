// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.upstream.DataSource:
// reads the data a DataSpec names.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the data; returns its length in bytes, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads into buffer; returns the count read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
