// Stand-in for ExoPlayer 2's TrackSelectionArray (ExoPlayer is published only as Android
// archives): each renderer's selection, null where it plays nothing.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
