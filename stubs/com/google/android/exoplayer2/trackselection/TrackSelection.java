// Stand-in for ExoPlayer 2's TrackSelection (ExoPlayer is only published as AARs).
// It only names selected tracks; it does no decoding or rendering.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    TrackGroup getTrackGroup();

    int length();

    Format getFormat(int index);

    int getIndexInTrackGroup(int index);
}
