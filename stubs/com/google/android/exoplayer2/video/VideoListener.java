// Stand-in for ExoPlayer 2's VideoListener (ExoPlayer is only published as AARs).
// It only carries video size reports; it does no decoding or rendering.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio);
}
