// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.MediaCodecVideoTrackRenderer.
// A plain stand-in: a decoder can't be rebuilt here, so it only prepares its source and keeps the
// surface it is sent (MSG_SET_SURFACE), drawing nothing on it.
package com.google.android.exoplayer;

import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends SampleSourceTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    private Surface surface;

    public MediaCodecVideoTrackRenderer(SampleSource source) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
