// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is published only as Android archives and
// renders): it keeps the media item, its tracks, the selection, the surface and the playback
// position, and decodes nothing. prepare(...) with the renderers' tracks takes the part of the
// media source.
package com.google.android.exoplayer2;

import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {

    private final DefaultTrackSelector trackSelector;
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private Surface surface;
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean prepared;
    private long durationMs = -1;
    private long positionMs;
    private long positionAt;

    public SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * A new media item starts at its beginning, its length and tracks not yet known.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        trackSelector.onSelectionActivated(null);
        durationMs = -1;
        seekTo(0);
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    /**
     * Until it is prepared the player stays idle and its position does not move. Nothing is
     * decoded here: the media's tracks come through prepare with the renderers' tracks.
     */
    public void prepare() {
        seekTo(getCurrentPosition());
        prepared = true;
    }

    public void prepare(int[] rendererTypes, TrackGroupArray[] trackGroups, int[][][] formatSupport, long durationMs) {
        trackSelector.onSelectionActivated(new MappedTrackInfo(rendererTypes, trackGroups, formatSupport));
        this.durationMs = durationMs;
        seekTo(0);
        prepared = true;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Per renderer: the override's track, nothing for an empty override or a disabled renderer,
     * else the first playable track.
     */
    public TrackSelectionArray getCurrentTrackSelections() {
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        TrackSelection[] selections = new TrackSelection[info == null ? 0 : info.getRendererCount()];
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        for (int r = 0; r < selections.length; r++) {
            TrackGroupArray groups = info.getTrackGroups(r);
            if (parameters.getRendererDisabled(r) || parameters.hasSelectionOverride(r, groups)) {
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(r, groups);
                if (!parameters.getRendererDisabled(r) && override != null) {
                    selections[r] = new FixedTrackSelection(groups.get(override.groupIndex), override.tracks[0]);
                }
                continue;
            }
            // With no override, this takes the first track that passes the support check; the real
            // selector also weighs language, bitrate and other parameters.
            for (int g = 0; g < groups.length && selections[r] == null; g++) {
                for (int t = 0; t < groups.get(g).length && selections[r] == null; t++) {
                    if (info.getTrackSupport(r, g, t) >= 3) {
                        selections[r] = new FixedTrackSelection(groups.get(g), t);
                    }
                }
            }
        }
        return new TrackSelectionArray(selections);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getVideoSurface() {
        return surface;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /**
     * What the decoder reports once it knows the video's size.
     */
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (VideoListener listener : videoListeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        seekTo(getCurrentPosition());
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = durationMs < 0 ? positionMs : Math.min(positionMs, durationMs);
        positionAt = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        // The position grows with the elapsed clock while prepared and playing, and only the
        // duration cap stops it; the real player advances only as it renders.
        long position = positionMs + (playWhenReady && prepared ? SystemClock.elapsedRealtime() - positionAt : 0);
        return durationMs < 0 ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        // An unknown length is -1 here; the real player returns C.TIME_UNSET.
        return durationMs;
    }

    public void release() {
        setPlayWhenReady(false);
        prepared = false;
        surface = null;
        videoListeners.clear();
    }
}
