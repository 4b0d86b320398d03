// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.MediaCodecAudioTrackRenderer.
// A plain stand-in: a decoder and audio output can't be rebuilt here, so it only prepares its
// source and plays nothing.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends SampleSourceTrackRenderer {

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }
}
