// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.TrackRenderer:
// a renderer the player prepares and releases on its playback thread and sends messages to.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    final void prepare(long positionUs) throws ExoPlaybackException {
        doPrepare(positionUs);
    }

    final void release() {
        onReleased();
    }

    /** Prepares the renderer to render from positionUs; throws when its media can't be had. */
    protected abstract void doPrepare(long positionUs) throws ExoPlaybackException;

    protected void onReleased() {
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
