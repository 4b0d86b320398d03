// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.ExoPlaybackException:
// the error a player reports to its listeners.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
