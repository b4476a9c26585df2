// Stand-in for ExoPlayer 2's TrackSelection (ExoPlayer is published only as Android archives):
// the tracks selected in a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    TrackGroup getTrackGroup();

    int getIndexInTrackGroup(int index);
}
