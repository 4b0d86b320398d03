// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.SampleSource:
// the media a renderer reads. One source may serve several renderers: prepare and release are
// idempotent.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    /** Makes the media ready to be read from positionUs (opening it); throws when it can't be. */
    void prepare(long positionUs) throws IOException;

    void release();
}
