/*
 * Listens to both the player and its media source. State, play-when-ready, loading, player errors
 * and load errors are only logged, while onTracksChanged logs each renderer's selected format and
 * then every track's format. Metadata reaches the output through one path, onMetadata, which logs
 * and forwards it, whether the player reported it directly or a track's format carried it.
 */
package jp.wellavio.remotelinkfiles.service.exoplayer2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

import timber.log.Timber;

/**
 * Logs the player's and the media source's events, and hands every Metadata the player reports to
 * the given output: timed metadata (onMetadata) and the metadata a track's format carries, e.g. the
 * ID3 tag at the head of an MP3 (onTracksChanged).
 */
public class EventLogger implements Player.Listener, MediaSourceEventListener {

    /**
     * Read only in onTracksChanged, for the renderer count and the renderer names of the current
     * mapping.
     */
    private final MappingTrackSelector trackSelector;
    /**
     * Receives each Metadata passed to onMetadata; it is called without a null check, so it must
     * be non-null.
     */
    private final MetadataOutput metadataOutput;

    public EventLogger(MappingTrackSelector trackSelector, MetadataOutput metadataOutput) {
        this.trackSelector = trackSelector;
        this.metadataOutput = metadataOutput;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Timber.d("state [%d]", state);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Timber.d("playWhenReady [%b, %d]", playWhenReady, reason);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Timber.d("loading [%b]", isLoading);
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Timber.e(e, "playerFailed");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // getCurrentMappedTrackInfo is null until the selector has mapped tracks, in which case
        // this loop is skipped; the track loop below still runs.
        for (int i = 0; info != null && i < info.getRendererCount(); i++) {
            // A renderer with no selected track gives null here and is logged as none; otherwise
            // the selection's first format is logged.
            TrackSelection selection = trackSelections.get(i);
            Timber.d("renderer [%s] selected %s", info.getRendererName(i),
                    selection == null ? "none" : Format.toLogString(selection.getFormat(0)));
        }
        // The metadata of every track, selected or not: a file whose codec the device lacks still
        // has its tags read.
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                Format format = group.getFormat(j);
                Timber.d("track [%d, %d] %s", i, j, Format.toLogString(format));
                if (format.metadata != null) {
                    // Goes through this class's own onMetadata, so tag metadata is logged and
                    // forwarded like timed metadata; the same tags reach the output again each
                    // time the tracks change.
                    onMetadata(format.metadata);
                }
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Timber.d("metadata %s", metadata);
        metadataOutput.onMetadata(metadata);
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Only logged with the exception; wasCanceled and the window, period and load details are
        // not used.
        Timber.e(error, "loadError");
    }
}
