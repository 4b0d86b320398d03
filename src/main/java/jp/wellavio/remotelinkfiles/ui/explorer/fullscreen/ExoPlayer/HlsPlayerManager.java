/*
 * Wraps a BasePlayer that renders into the TextureView of an AspectRatioFrameLayout and reports
 * its state to the registered PlayerCallback. play stores the URL, content type, controller flag
 * and position, and builds a player only if none exists. It then either starts at once on an
 * existing surface or sets isPrepared so that onSurfaceTextureAvailable starts playback later.
 * State changes and errors from BasePlayer.Listener become PlayerCallback calls, and video size
 * changes reshape the frame. stop shows the ImageView shutter and releases the player, so the next
 * play builds a new one.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

import java.lang.ref.WeakReference;
import java.util.Date;

import jp.wellavio.remotelinkfiles.R;

import timber.log.Timber;

public class HlsPlayerManager extends BasePlayerManager implements BasePlayer.Listener, TextureView.SurfaceTextureListener {

    // 再生モード
    // HLS
    public static final int CONTENT_TYPE_HLS = 0;
    // ファイル
    public static final int CONTENT_TYPE_FILE = 1;

    private static final String TAG = "HlsPlayerManager";
    private BasePlayer player;
    // プレーヤー描画用
    private ImageView shutterView;
    private AspectRatioFrameLayout videoFrame;
    private TextureView textureView;
    // サーフェス準備後に再生を開始するか
    private boolean isPrepared = false;
    // コントローラ
    private CustomMediaController controller;
    /**
     * Stores play's showControllerIfSuccess; showControls does nothing while it is false.
     */
    private boolean hasController = false;

    // 再生データURL
    private String url;

    // 再生モード
    private int type;

    // 再生位置(ミリ秒)
    private long positionMs = 0;

    /**
     * Held weakly so the manager does not keep the Activity alive; shutter and getRendererBuilder
     * read it.
     */
    private WeakReference<Context> contextRef = null;

    private long prevCount = 0;
    private Date prevDate = null;

    public HlsPlayerManager(AspectRatioFrameLayout frame, Context context, View anchorView) {
        contextRef = new WeakReference<>(context);
        videoFrame = frame;
        // 描画用ビューを取得
        for (int i = 0; i < frame.getChildCount(); i++) {
            View c = frame.getChildAt(i);
            if (c instanceof TextureView) {
                textureView = (TextureView) c;
            } else if (c instanceof ImageView) {
                shutterView = (ImageView) c;
            }
        }
        textureView.setSurfaceTextureListener(this);

        // The controller is created here, but it is bound to a player only in play, when a
        // controller is requested.
        controller = new CustomMediaController(contextRef.get());
        controller.setAnchorView(anchorView);
    }

    /**
     * setShutterImage
     *
     * @param image 画像
     */
    public void setShutterImage(Bitmap image) {
        if (image != null && shutterView != null) {
            shutterView.setImageBitmap(image);
            // Showing an image also stops playback, which releases the player and makes the
            // shutter visible.
            stop();
        }
    }

    /**
     * リソースイメージ リセット
     */
    public void resetShutterImage() {
        if (shutterView != null) {
            shutterView.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * 再生開始
     *
     * @param mUrl                    再生URL
     * @param contentType             動画種類
     * @param showControllerIfSuccess コントローラ表示
     * @param currentPosition         現在位置
     */
    public void play(String mUrl, int contentType, boolean showControllerIfSuccess, long currentPosition) {
        // url must be stored before getRendererBuilder runs, because the builders read the field
        // rather than mUrl.
        url = mUrl;
        type = contentType;
        hasController = showControllerIfSuccess;
        positionMs = currentPosition;
        // A new player, renderer builder and controller binding are made only when there is no
        // player. A later call that finds an existing player only re-seeks and resumes it,
        // whatever the contentType.
        if (player == null) {
            BasePlayer.RendererBuilder builder = getRendererBuilder(contentType);
            if (builder == null) {
                // 再生できない
                return;
            } else {
                player = new BasePlayer(builder);
                if (hasController) {
                    controller.setMediaPlayer(player.getPlayerControl());
                    controller.setEnabled(true);
                }

                // The listener is added after prepare, and onStateChanged then forwards every
                // state to the callback.
                player.prepare();
                player.addListener(this);
            }
        }
        // No surface yet: onSurfaceTextureAvailable attaches one and starts playback. The stored
        // position is applied here.
        if (textureView.getSurfaceTexture() == null) {
            // Playback is deferred: no play-when-ready is set here, and onSurfaceTextureAvailable
            // sets it once a surface appears.
            isPrepared = true;
            player.seekTo(currentPosition);
        } else {
            isPrepared = false;
            // An existing surface is reused, so repeated play calls do not wrap the same
            // SurfaceTexture again.
            if (player.getSurface() == null) {
                player.setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            player.setPlayWhenReady(true);
            player.seekTo(currentPosition);
        }
    }

    /**
     * 一時停止
     */
    public void pause() {
        // Cleared so that a surface appearing while paused does not restart playback.
        isPrepared = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 回復
     */
    public void resume() {
        isPrepared = true;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        isPrepared = false;
        // The shutter is shown even when there is no player; onPlayerStop fires only if a player
        // was actually released.
        shutter(true);
        if (player != null) {
            // The surface is cleared and released before the player, and the field is nulled so
            // that play builds a fresh player.
            clearSurface();
            player.release();
            player = null;
            if (mCallback != null) {
                mCallback.onPlayerStop();
            }
        }
    }

    /**
     * 種類に合わせたRendererBuilderを取得する
     *
     * @param contentType 動画種類 (CONTENT_TYPE_HLS or CONTENT_TYPE_FILE)
     * @return RendererBuilder
     */
    private BasePlayer.RendererBuilder getRendererBuilder(int contentType) {
        String userAgent = Util.getUserAgent(contextRef.get(), contextRef.get().getString(R.string.app_user_agent));
        // 動画種類
        switch (contentType) {
            // Only CONTENT_TYPE_HLS picks the HLS builder; CONTENT_TYPE_FILE and any other value
            // use the extractor builder on the parsed URL.
            case CONTENT_TYPE_HLS:
                return new HlsRendererBuilder(contextRef.get(), userAgent, url);
            default:
                return new ExtractorRendererBuilder(contextRef.get(), userAgent, Uri.parse(url));
        }
    }

    /**
     * コントローラに対する表示/非表示処理
     */
    public void toggleControlsVisibility() {
        if (controller != null) {
            boolean show = !controller.isShowing();
            showControls(show);
        }
    }

    /**
     * コントローラに対する表示/非表示処理
     *
     * @param show   表示/非表示
     * @param timeMs 表示時間(ミリ秒)
     */
    public void showControls(boolean show, int timeMs) {
        try {
            if (hasController && controller != null) {
                if (show) {
                    // A timeout of 0 keeps MediaController shown until hidden; here that means
                    // until forceHide, because hide is a no-op.
                    controller.show(timeMs);
                } else {
                    controller.forceHide();
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * コントローラーの表示/非表示 時間未指定のためタイマーされない
     *
     * @param show 表示/非表示
     */
    public void showControls(boolean show) {
        showControls(show, 0);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Timber.d("###### ExoPlayer:" + playbackState + ", " + playWhenReady);
        // 状態別処理
        switch (playbackState) {
            case ExoPlayer.STATE_READY:

                // In the READY state, the shutter is reset only when a callback is registered.
                // playWhenReady then decides between start and pause, for example READY with true
                // gives onPlayerStart.
                if (mCallback != null) {
                    resetShutterImage();
                    if (playWhenReady) {
                        if (mCallback != null) {
                            mCallback.onPlayerStart();
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onPlayerPause();
                        }
                    }
                }

                break;
            case ExoPlayer.STATE_BUFFERING:
                if (mCallback != null) {
                    mCallback.onPlayerBuffering();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                if (mCallback != null) {
                    mCallback.onPlayerEnd();
                }
                break;
            case ExoPlayer.STATE_IDLE:
                if (mCallback != null) {
                    mCallback.onPlayerIdle();
                }

                break;
            case ExoPlayer.STATE_PREPARING:
                if (mCallback != null) {
                    mCallback.onPlayerPrepared();
                }
                break;
            // A state of -1 is reported as onPlayerError with type -8; any other unlisted state is
            // ignored.
            case -1:
                if (mCallback != null) {
                    mCallback.onPlayerError(-8, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Timber.d("###### ExoPlayer:ERROR!!!");
        if (mCallback != null) {
            // Every player exception is reported with the same type, -100, and position 0.
            mCallback.onPlayerError(-100, 0);
        }
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // 動画サイズ変更
        // レイアウトサイズを動画サイズに合わせる(w / h)

        // 一度Shutter解除
        shutter(false);

        // A zero height would give an infinite or NaN ratio, so a square frame is used instead.
        if (height == 0) {
            videoFrame.setAspectRatio(1);
        } else {
            // For example, 720x576 with a pixel ratio of 1.4222 gives 720*1.4222/576 ≈ 1.778, and
            // 1920x1080 with a pixel ratio of 1.0 gives ≈ 1.778.
            float aspectRatio = width * pixelWidthHeightRatio / height;
            videoFrame.setAspectRatio(aspectRatio);
        }
    }

    /**
     * ミュート設定
     *
     * @param mutePlayback ミュートにするか
     */
    public void setMute(boolean mutePlayback) {
        if (player != null) {
            if (mutePlayback) {
                // On renderer 1, track -1 mutes and track 0 unmutes; nothing happens when there is
                // no player, so the setting does not carry over to a later play.
                player.setSelectedTrack(1, -1);
            } else {
                player.setSelectedTrack(1, 0);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Timber.d("onSurfaceTextureAvailable prepare:" + isPrepared);
        if (player != null) {

            Timber.d("onSurfaceTextureAvailable2 prepare:" + isPrepared);
            // A new Surface wraps the texture each time it becomes available; the previous one was
            // released in onSurfaceTextureDestroyed through clearSurface.
            player.setSurface(new Surface(surface));
            if (isPrepared) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player's Surface is cleared and released. Returning true lets the TextureView
        // release the SurfaceTexture itself.
        if (player != null) {
            clearSurface();
        }
        return true;
    }

    /** Clears the player's Surface and releases it. */
    private void clearSurface() {
        // The surface is read before the blocking clear so that it can still be released
        // afterwards. Callers must ensure player is non-null.
        Surface oldSurface = player.getSurface();
        player.blockingClearSurface();
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    /**
     * 動画トータル時間
     *
     * @return ミリ秒
     */
    public long getDuration() {
        // Returns 0 when there is no player, so callers cannot tell "no player" from a zero
        // duration.
        return player == null ? 0 : player.getDuration();
    }

    /**
     * 動画現在時間
     *
     * @return ミリ秒
     */
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * 再生中かどうか
     *
     * @return 再生中:true
     */
    public boolean isPlaying() {
        // Playing means that play-when-ready is set and the state is READY; buffering or paused
        // both count as not playing.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /**
     * 状態を返す ExoPlayer.STATE_XXXX (プレーヤー未生成時は -1)
     *
     * @return 状態
     */
    public int getPlaybackState() {
        return player == null ? -1 : player.getPlaybackState();
    }


    /**
     * シャッター処理
     *
     * @param show 表示/非表示
     */
    public void shutter(final boolean show) {

        // Nothing is done once the context has been collected or when the frame had no ImageView.
        if (contextRef == null || contextRef.get() == null || shutterView == null) {
            return;
        }
        // thread
        ((Activity) contextRef.get()).runOnUiThread(() -> shutterView.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    /**
     * 静止画作成
     *
     * @return 静止画データ bitmap
     */
    public Bitmap capture() {
        Bitmap bmp = null;
        // Returns null when the TextureView is missing or not VISIBLE.
        if (textureView != null && textureView.getVisibility() == View.VISIBLE) {
            bmp = textureView.getBitmap();
        }
        return bmp;
    }
}
