// Stands in for ExoPlayer 1's ExoPlayerImpl (r1.5.x, not served here), the player behind
// ExoPlayer.Factory. A plain stand-in: prepare() prepares each renderer on the playback thread
// (for the stand-in renderers: opening their media source), then reports STATE_READY, or the error
// and STATE_IDLE. No renderer decodes, so there is no playback clock: the duration is UNKNOWN_TIME,
// the position moves only by seekTo, and STATE_ENDED never comes.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler;
    private final ExecutorService playbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ExoPlayerImplInternal:Handler");
        thread.setDaemon(true); // an unreleased player doesn't keep the host JVM alive
        return thread;
    });
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int[] selectedTracks;
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private volatile long positionMs;
    // Counts prepare/stop calls, so that a result of an earlier preparation is dropped.
    private int generation;

    ExoPlayerImpl(int rendererCount) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
        selectedTracks = new int[rendererCount];
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        int prepared = ++generation;
        setState(prepared, STATE_PREPARING);
        runOnPlaybackThread(() -> {
            try {
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        renderer.prepare(positionMs * 1000);
                    }
                }
                setState(prepared, STATE_READY);
            } catch (ExoPlaybackException e) {
                eventHandler.post(() -> {
                    if (prepared == generation) {
                        for (Listener listener : listeners) {
                            listener.onPlayerError(e);
                        }
                    }
                });
                setState(prepared, STATE_IDLE);
            }
        });
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }

    @Override
    public void stop() {
        int stopped = ++generation;
        TrackRenderer[] released = renderers;
        renderers = new TrackRenderer[0];
        runOnPlaybackThread(() -> releaseAll(released));
        setState(stopped, STATE_IDLE);
    }

    @Override
    public void release() {
        ++generation;
        TrackRenderer[] released = renderers;
        renderers = new TrackRenderer[0];
        runOnPlaybackThread(() -> releaseAll(released));
        playbackThread.shutdown();
        eventHandler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        runOnPlaybackThread(() -> deliver(target, messageType, message));
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            playbackThread.submit(() -> deliver(target, messageType, message)).get();
        } catch (RejectedExecutionException e) {
            // released: nothing is delivered any more
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    @Override
    public long getDuration() {
        return UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public int getBufferedPercentage() {
        // the buffered position is as unknown as the duration
        return 0;
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            eventHandler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onPlayerError(e);
                }
            });
        }
    }

    private void releaseAll(TrackRenderer[] released) {
        for (TrackRenderer renderer : released) {
            if (renderer != null) {
                renderer.release();
            }
        }
    }

    private void runOnPlaybackThread(Runnable task) {
        try {
            playbackThread.execute(task);
        } catch (RejectedExecutionException e) {
            // released
        }
    }

    /** Moves to the state on the event thread, unless a later prepare or stop came since. */
    private void setState(int forGeneration, int state) {
        eventHandler.post(() -> {
            if (forGeneration == generation && playbackState != state) {
                playbackState = state;
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
