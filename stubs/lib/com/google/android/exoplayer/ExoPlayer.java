// Stands in for ExoPlayer 1's (r1.5.x, not served here) com.google.android.exoplayer.ExoPlayer: the
// player interface, its states and its factory, with the members the app's BasePlayer calls. The
// factory's player (ExoPlayerImpl) is a plain stand-in: it prepares its renderers' sources (opening
// the media for real) and moves through the v1 states, but decodes and renders nothing.
package com.google.android.exoplayer;

public interface ExoPlayer {

    final class Factory {
        private Factory() {
        }

        /** Buffer durations are a renderer's business; the stand-in renders nothing. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    /** A target of sendMessage; messages are handled on the playback thread. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    /** Called on the thread that created the player. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    int TRACK_DISABLED = -1;
    int TRACK_DEFAULT = 0;

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
