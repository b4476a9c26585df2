// Stand-in for ExoPlayer 2's FixedTrackSelection (ExoPlayer is published only as Android
// archives): one selected track of a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {

    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int getIndexInTrackGroup(int index) {
        // Any index gives the one track; the real class indexes its track array.
        return track;
    }
}
