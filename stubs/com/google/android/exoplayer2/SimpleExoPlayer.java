// Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is only published as AARs).
// It keeps tracks, selection, surface and playback state; it does no decoding or rendering.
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

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final DefaultTrackSelector trackSelector;
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private Surface surface;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long durationMs = TIME_UNSET;
    private long positionMs;
    private long positionSetAtMs;

    public SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void prepare(int[] rendererTypes, TrackGroupArray[] trackGroups, int[][][] formatSupport,
            long durationMs) {
        if (released) {
            return;
        }
        trackSelector.onSelectionActivated(new MappedTrackInfo(rendererTypes, trackGroups, formatSupport));
        this.durationMs = durationMs;
        positionMs = 0;
        positionSetAtMs = SystemClock.elapsedRealtime();
        playbackState = STATE_READY;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public int getRendererCount() {
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        return info == null ? 0 : info.getRendererCount();
    }

    public int getRendererType(int index) {
        return trackSelector.getCurrentMappedTrackInfo().getRendererType(index);
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null || playbackState == STATE_IDLE) {
            return new TrackSelectionArray();
        }
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        TrackSelection[] selections = new TrackSelection[info.getRendererCount()];
        for (int r = 0; r < selections.length; r++) {
            TrackGroupArray groups = info.getTrackGroups(r);
            if (parameters.getRendererDisabled(r)) {
                continue;
            }
            if (parameters.hasSelectionOverride(r, groups)) {
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(r, groups);
                if (override != null && override.groupIndex >= 0 && override.groupIndex < groups.length
                        && override.length > 0 && override.tracks[0] >= 0
                        && override.tracks[0] < groups.get(override.groupIndex).length) {
                    selections[r] = new FixedTrackSelection(groups.get(override.groupIndex), override.tracks[0]);
                }
                continue;
            }
            for (int g = 0; g < groups.length && selections[r] == null; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    if (info.getTrackSupport(r, g, t) >= 3) {
                        selections[r] = new FixedTrackSelection(groups.get(g), t);
                        break;
                    }
                }
            }
        }
        return new TrackSelectionArray(selections);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = released ? null : surface;
    }

    public void clearVideoSurface() {
        surface = null;
    }

    public void clearVideoSurface(Surface surface) {
        if (surface != null && surface == this.surface) {
            this.surface = null;
        }
    }

    public Surface getVideoSurface() {
        return surface;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        if (released) {
            return;
        }
        for (VideoListener listener : videoListeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        positionSetAtMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady && !released;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return playWhenReady && getPlaybackState() == STATE_READY;
    }

    public int getPlaybackState() {
        if (playbackState == STATE_READY && durationMs >= 0 && getCurrentPosition() >= durationMs) {
            return STATE_ENDED;
        }
        return playbackState;
    }

    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        this.positionMs = Math.max(0, durationMs >= 0 ? Math.min(positionMs, durationMs) : positionMs);
        positionSetAtMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && playbackState == STATE_READY) {
            position += SystemClock.elapsedRealtime() - positionSetAtMs;
        }
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    public void stop() {
        positionMs = getCurrentPosition();
        positionSetAtMs = SystemClock.elapsedRealtime();
        playbackState = STATE_IDLE;
    }

    public void release() {
        stop();
        playWhenReady = false;
        released = true;
        surface = null;
        videoListeners.clear();
    }
}
