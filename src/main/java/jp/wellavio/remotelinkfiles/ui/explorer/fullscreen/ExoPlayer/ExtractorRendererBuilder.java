package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen.ExoPlayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import jp.wellavio.remotelinkfiles.RLFApplication;

/**
 * Renderers for a progressive medium (a local file or a URL, e.g. a NAS geturl URL): one sample
 * source read by the video and the audio renderer. URLs are read over the app's OkHttp client, which
 * trusts the NAS's own certificate.
 */
public class ExtractorRendererBuilder implements BasePlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(BasePlayer player) {
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, new DefaultUriDataSource(context, null,
                new OkHttpDataSource(RLFApplication.getInstance().getOkHttpClient(), userAgent, null)));
        TrackRenderer[] renderers = new TrackRenderer[BasePlayer.RENDERER_COUNT];
        renderers[BasePlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource);
        renderers[BasePlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(sampleSource);
        player.onRenderers(renderers);
    }

    @Override
    public void cancel() {
        // built at once: nothing pending
    }
}
