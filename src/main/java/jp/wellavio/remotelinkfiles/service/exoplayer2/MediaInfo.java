/*
 * Reads one track's tags by preparing a separate ExoPlayer on the URI without ever starting
 * playback. The constructor does all the work: it builds an OkHttp data source, the player and an
 * EventLogger, then prepares the source. When EventLogger passes a Metadata to the lambda, the
 * lambda collects title, artist, album and embedded art, fills in defaults and adds the player's
 * duration. It then delivers a MediaMetadataCompat to the listener and releases the player. The
 * listener is called only from that lambda, so nothing is delivered unless metadata arrives.
 */
package jp.wellavio.remotelinkfiles.service.exoplayer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import jp.wellavio.remotelinkfiles.R;
import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.utils.StringUtils;
import jp.wellavio.remotelinkfiles.utils.Utils;

import timber.log.Timber;

public class MediaInfo {
    private static final String TAG = "MediaInfo";
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private Context context;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private Handler mainHandler;
    private SimpleExoPlayer player;
    private Uri uri;
    private MediaInfoListener listener;
    private EventLogger eventLogger;
    private String defaultTitle;

    public interface MediaInfoListener {
        void getMediaMataData(MediaMetadataCompat mataData);
    }

    /**
     * nasPath is parsed as the media URI, and defaultTitle replaces a missing or blank title tag.
     */
    public MediaInfo(String nasPath, String defaultTitle, Context context, MediaInfoListener listener){
        this.uri = Uri.parse(nasPath);
        this.context = context;
        this.listener = listener;
        this.defaultTitle = defaultTitle;
        initialize();
    }

    private void initialize() {

        // Returns a factory backed by the application's shared OkHttp client, so metadata requests
        // use that client's settings.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        // The no-argument Handler binds to the current thread's Looper, so this class must be
        // built on a thread that has one, and source events are posted there.
        mainHandler = new Handler();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);


        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();


        // The lambda runs once for each Metadata that EventLogger hands it, and the player is
        // released at the end of the first run.
        eventLogger = new EventLogger(trackSelector, metadata -> {
            Log.d(TAG, "getMetaData");
            String title = null;
            String album = null;
            String artist = null;
            Bitmap bitmap = null;
            try {


                for (int i = 0; i < metadata.length(); i++) {
                    Metadata.Entry entry = metadata.get(i);
                    if (entry instanceof TextInformationFrame) {
                        TextInformationFrame textData = (TextInformationFrame) entry;
                        // Frame ids are upper-cased and matched in three forms: four-letter
                        // ID3v2.3 and v2.4 ids such as TIT2, three-letter ID3v2.2 ids such as TT2,
                        // and plain names such as TITLE. For title and album, the last matching
                        // frame wins.
                        switch (textData.id.toUpperCase()) {
                            case "TIT2":
                            case "TT2":
                            case "TITLE":
                                Log.d(TAG, "Title : " + textData.value);
                                title = textData.value;
                                break;
                            case "TPE1":
                            case "ARTIST":
                                Log.d(TAG, "Artist : " + textData.value);
                                // Values that StringUtils.checkStringCode rejects are dropped, and
                                // artist keeps its earlier value.
                                if (StringUtils.checkStringCode(textData.value)) {
                                    artist = textData.value;
                                }
                                break;
                            case "TP1":
                            case "TPE2":
                                // TP1 and TPE2 fill the artist only while none is set, but a TPE1
                                // or ARTIST frame read later still replaces them.
                                if (artist == null) {
                                    Log.d(TAG, "Artist : " + textData.value);
                                    if (StringUtils.checkStringCode(textData.value)) {
                                        artist = textData.value;
                                    }
                                }
                                break;
                            case "TALB":
                            case "TAL":
                            case "ALBUM":
                                Log.d(TAG, "Album : " + textData.value);
                                album = textData.value;
                                break;
                        }
                    } else if (entry instanceof ApicFrame) {
                        ApicFrame artframe = (ApicFrame) entry;
                        byte[] art = artframe.pictureData;

                        // decodeByteArray returns null for undecodable data; with several picture
                        // frames, the last one wins.
                        bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                    }
                }
            } catch (NullPointerException | NumberFormatException e) {
                Timber.w(e);
            }
            if (StringUtils.nullOrBlank(title)) {
                title = defaultTitle;
            }
            if (album == null) {
                // Album and artist default to empty strings, while the art stays null when no
                // picture frame was found.
                album = "";
            }
            if (artist == null) {
                artist = "";
            }

            long duration = 0;
            if (player != null) {
                // getDuration may be ExoPlayer's C.TIME_UNSET if the length isn't known yet.
                duration = player.getDuration();
            }

            MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .build();

            listener.getMediaMataData(mediaMetadataCompat);
            // Releasing here ends all network loading for this lookup as soon as the first
            // metadata has been delivered.
            player.release();
        });


        // EventLogger gets player state events here and timed metadata through addMetadataOutput
        // below.
        player.addListener(eventLogger);

        player.addMetadataOutput(eventLogger);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                mediaDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        // Load events and errors from the source go to EventLogger on the mainHandler thread.
        mediaSource.addEventListener(mainHandler, eventLogger); // エラーログ

        // Both flags are false, so the player keeps its position and state. With
        // setPlayWhenReady(false) it loads and parses the source without playing audio.
        player.prepare(mediaSource, false, false);
        player.setPlayWhenReady(false);
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new OkHttpDataSourceFactory(RLFApplication.getInstance().getOkHttpClient(),Util.getUserAgent(context, Utils.getString(R.string.app_user_agent)), /* contentTypePredicate= */ null);
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves local, asset and content URIs itself and hands http(s)
        // URIs to the factory built below; both share the given bandwidth meter.
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Sends the app name string as the User-Agent and reports transfers to bandwidthMeter.
        return new DefaultHttpDataSourceFactory(Utils.getString(R.string.app_name), bandwidthMeter);
    }
}
