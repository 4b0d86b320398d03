/*
 * Wraps one ExoPlayer 1 instance that has two renderer slots, and lets a RendererBuilder fill
 * them. prepare() stops a built player, cancels any pending build and asks the builder for
 * renderers. The builder answers through onRenderers(), which pushes the stored surface to the new
 * video renderer and prepares the player. From prepare() until the player leaves STATE_IDLE,
 * getPlaybackState() reports STATE_PREPARING. Player callbacks pass through
 * maybeReportPlayerState(), which tells listeners only when the (playWhenReady, state) pair has
 * changed, while errors go to every listener and reset the building state.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * ExoPlayer 1 wrapper: a RendererBuilder builds the renderers (index TYPE_VIDEO, TYPE_AUDIO), the
 * surface goes to the video renderer, and listeners get each change of (playWhenReady, state), with
 * the time the renderers are being built reported as STATE_PREPARING.
 */
public class BasePlayer implements ExoPlayer.Listener {

    /**
     * Builds the renderers for one medium and hands them to {@link BasePlayer#onRenderers}.
     */
    public interface RendererBuilder {
        /**
         * The builders shown call player.onRenderers from inside this method, so the build has
         * finished by the time prepare() returns.
         */
        void buildRenderers(BasePlayer player);

        /**
         * prepare() and release() call this before a new build or a teardown; the builders shown
         * have nothing pending to cancel.
         */
        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Receives the ExoPlaybackException from onPlayerError, which also logs it.
         */
        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Length of the renderer array given to ExoPlayer. TYPE_VIDEO and TYPE_AUDIO index into that
     * array and are also the renderer indices that setSelectedTrack() takes.
     */
    public static final int RENDERER_COUNT = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    /**
     * IDLE holds before prepare(), after release() and after an error. BUILDING lasts from
     * prepare() until onRenderers(), and BUILT holds once the player has its renderers.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * Copy-on-write, so each loop over listeners walks a snapshot and a listener added during a
     * callback does not break it.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * The last pair sent to listeners starts as (false, STATE_IDLE), so nothing is reported until
     * one part of the pair differs.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady = false;

    /**
     * Kept so that it can be pushed to a video renderer that is built later.
     */
    private Surface surface;
    private TrackRenderer videoRenderer;

    public BasePlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // ExoPlayer 1 factory call: two renderers, 1000 ms buffered before playback starts and
        // 5000 ms buffered after a rebuffer.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
        // Adapts the player to MediaController's control interface.
        playerControl = new PlayerControl(player);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Non-blocking: the video renderer picks up the surface on the playback thread. Before any
        // renderers exist, the surface is only stored.
        pushSurface(false);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Takes the surface from the video renderer and returns once it has let go of it.
     */
    public void blockingClearSurface() {
        surface = null;
        // A blocking send, so by the time this returns the renderer no longer holds the old
        // surface, for instance before that surface is destroyed.
        pushSurface(true);
    }

    /**
     * @param type  TYPE_VIDEO or TYPE_AUDIO
     * @param index track index; -1 (ExoPlayer.TRACK_DISABLED) turns the renderer off
     */
    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    public void prepare() {
        // Only a built player has renderers to stop; an idle player or one still building is left
        // alone.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        // Drops any build still pending, so its renderers cannot arrive after the new ones.
        rendererBuilder.cancel();
        // There is no renderer until the new build ends, so pushSurface() sends nothing in the
        // meantime.
        videoRenderer = null;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // Listeners see STATE_PREPARING now, because getPlaybackState() maps BUILDING to it.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder.
     */
    void onRenderers(TrackRenderer[] renderers) {
        videoRenderer = renderers[TYPE_VIDEO];
        // A surface set before the build reaches the new video renderer here.
        pushSurface(false);
        player.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    public int getPlaybackState() {
        // Example: right after prepare(), BUILDING gives STATE_PREPARING whatever the player
        // itself reports.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState = player.getPlaybackState();
        // Built renderers still on their way to the playback thread.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Timber.w(e);
        // A player that failed is no longer counted as built. getPlaybackState() then passes on
        // the player's own state, and the next prepare() skips stop().
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Example: two callbacks of (true, STATE_READY) in a row produce a single onStateChanged.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    private void pushSurface(boolean blockForSurfacePush) {
        // Before the first build, and between prepare() and onRenderers(), there is no renderer,
        // and onRenderers() pushes the stored surface later.
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }
}
