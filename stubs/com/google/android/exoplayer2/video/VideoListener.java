// Stand-in for ExoPlayer 2's VideoListener (ExoPlayer is published only as Android archives).
package com.google.android.exoplayer2.video;

public interface VideoListener {

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
