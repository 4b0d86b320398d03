// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.SampleSourceTrackRenderer:
// a renderer over sample sources. Preparing prepares the sources; a source error is the
// renderer's error.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {
    private final SampleSource[] sources;

    public SampleSourceTrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }

    @Override
    protected void doPrepare(long positionUs) throws ExoPlaybackException {
        try {
            for (SampleSource source : sources) {
                source.prepare(positionUs);
            }
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    protected void onReleased() {
        for (SampleSource source : sources) {
            source.release();
        }
    }
}
