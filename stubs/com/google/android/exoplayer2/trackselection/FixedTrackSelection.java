// Stand-in for ExoPlayer 2's FixedTrackSelection (ExoPlayer is only published as AARs).
// It only names one selected track; it does no decoding or rendering.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {
    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        if (track < 0 || track >= group.length) {
            throw new IndexOutOfBoundsException("track " + track);
        }
        this.group = group;
        this.track = track;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int length() {
        return 1;
    }

    @Override
    public Format getFormat(int index) {
        return group.getFormat(getIndexInTrackGroup(index));
    }

    @Override
    public int getIndexInTrackGroup(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("index " + index);
        }
        return track;
    }
}
