/*
 * Builds the two renderers for an HLS playlist URL and hands them straight back to BasePlayer. The
 * playlist and segments are read through the platform's default URI data source with the given
 * user agent. The video and audio renderers share one HlsSampleSource, and a fresh source is made
 * on each build.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for an HLS stream given by its playlist URL: one sample source read by the video and
 * the audio renderer.
 */
public class HlsRendererBuilder implements BasePlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(BasePlayer player) {
        HlsSampleSource sampleSource = new HlsSampleSource(Uri.parse(url), new DefaultUriDataSource(context, userAgent));
        TrackRenderer[] renderers = new TrackRenderer[BasePlayer.RENDERER_COUNT];
        renderers[BasePlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource);
        renderers[BasePlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(sampleSource);
        // Called before buildRenderers returns, so BasePlayer.prepare() ends with the player
        // already prepared.
        player.onRenderers(renderers);
    }

    @Override
    public void cancel() {
        // built at once: nothing pending
    }
}
