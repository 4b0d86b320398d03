/*
 * Plays an audio URI through a lazily built BasePlayer and turns its numeric playback states into
 * calls on the inherited mCallback. play() creates the player on first use, using an
 * ExtractorRendererBuilder from getRendererBuilder(), and attaches the MediaController when
 * hasController is set. seek, pause, resume and setMute do nothing until play() has created the
 * player. stop() releases the player and sets it to null, so the next play() builds a new one.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

import android.content.Context;
import android.net.Uri;
import android.widget.MediaController;

import com.google.android.exoplayer.util.Util;

import java.lang.ref.WeakReference;
import java.util.Date;

import jp.wellavio.remotelinkfiles.R;

import timber.log.Timber;

public class MusicPlayerManager extends BasePlayerManager implements BasePlayer.Listener {
    @SuppressWarnings("unused")
    private static final String TAG = "HlsPlayerManager";
    /**
     * Held weakly so the manager does not keep the context alive; getRendererBuilder and the
     * constructor dereference it without a null check.
     */
    private WeakReference<Context> contextRef;
    private Uri uri;
    private MediaController controller;

    private BasePlayer player;
    private boolean isPrepared = false;
    private boolean hasController = true;
    private long positionMs = 0;

    private long prevCount = 0;
    private Date prevDate = null;

    public MusicPlayerManager(Context context){
        contextRef = new WeakReference<>(context);
        controller = new MediaController(contextRef.get());
    }

    /**
     * A new player is built only when none exists, so a second call reuses the current player and
     * just restarts and seeks. For example, play(uri, 30000) after pause() plays from 30 s.
     */
    public void play(Uri uri, long positionMs) {
        this.uri = uri;
        this.positionMs = positionMs;

        if(player == null){
            BasePlayer.RendererBuilder rendererBuilder = getRendererBuilder();
            if(rendererBuilder == null){
                // Nothing is built or played if no renderer builder is available.
                return;
            }
            player = new BasePlayer(rendererBuilder);
            if(hasController){
                controller.setMediaPlayer(player.getPlayerControl());
                controller.setEnabled(true);
            }

            player.prepare();
            player.addListener(this);
        }
        isPrepared = false;
        player.setPlayWhenReady(true);
        player.seekTo(positionMs);
    }

    public void seek(long positionMs) {
        if(player != null) {
            player.seekTo(positionMs);
        }
    }

    public void pause() {
        isPrepared = false;
        if(player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        isPrepared = true;
        if(player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * The surface is cleared before release. onPlayerStop fires only when a player existed, so a
     * repeated stop() is silent.
     */
    public void stop() {
        isPrepared = false;
        if(player != null) {
            player.blockingClearSurface();
            player.release();
            player = null;
            if(mCallback != null) {
                mCallback.onPlayerStop();
            }
        }
    }

    private BasePlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(contextRef.get(), contextRef.get().getString(R.string.app_user_agent));
        ExtractorRendererBuilder b = new ExtractorRendererBuilder(contextRef.get(), userAgent, this.uri);
        return b;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Timber.d( "###### ExoPlayer:" + playbackState + ", " + playWhenReady);
        // Any state without a case here produces no callback.
        switch(playbackState){
            case 3: // buffering
                if(mCallback != null){
                    mCallback.onPlayerBuffering();
                }
                break;

            case 5: // ended
                if(mCallback != null) {
                    mCallback.onPlayerEnd();
                }
                break;

            case 1: // idle
                if(mCallback != null) {
                    mCallback.onPlayerIdle();
                }
                break;

            case 2: // preparing
                if(mCallback != null) {
                    mCallback.onPlayerPrepared();
                }
                break;

            case 4: // ready
                if(mCallback != null) {
                    if (playWhenReady) {
                        mCallback.onPlayerStart();
                    } else {
                        mCallback.onPlayerPause();
                    }
                }
                break;
            case -1: // unknown
                if(mCallback != null){
                    // -8 is the value of PlayerCallback.PLAYER_ERROR_TRACK_DISABLED, reported with
                    // detail 0.
                    mCallback.onPlayerError(-8, 0);
                }
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Timber.d("###### ExoPlayer:ERROR!!!");

        if(mCallback != null) {
            // Every exception is reported the same way (-100, detail 0), whatever its type.
            mCallback.onPlayerError(PlayerCallback.PLAYER_ERROR_OTHER, 0);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    public void setMute(boolean mute) {
        if(player != null) {
            if(mute){
                // -1 disables the audio track
                player.setSelectedTrack(1, -1);
            }
            else{
                // Selects track 0 of the same renderer index 1 that muting deselects.
                player.setSelectedTrack(1,0);
            }
        }
    }

    public long getDuration() {
        // Reports 0 until play() has created a player and again after stop().
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean isPlaying() {
        // Follows playWhenReady, so it is also true while the player is buffering.
        return player != null && player.getPlayWhenReady();
    }

    public int getPlaybackState() {
        // Returns -1 with no player, the same value onStateChanged handles as unknown.
        return player == null ? -1 : player.getPlaybackState();
    }
}
