// Stand-in for libVLC's MediaPlayer (libVLC is published only as an Android archive with native
// code and renders): it keeps its video output's attached view and size, and decodes nothing.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer implements IVLCVout {

    public SurfaceView videoView;
    public int windowWidth;
    public int windowHeight;
    public OnNewVideoLayoutListener layoutListener;
    private boolean released;

    public synchronized boolean isReleased() {
        return released;
    }

    public IVLCVout getVLCVout() {
        return this;
    }

    public synchronized void release() {
        released = true;
        layoutListener = null;
    }

    @Override
    public void setVideoView(SurfaceView videoSurfaceView) {
        videoView = videoSurfaceView;
    }

    @Override
    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    @Override
    public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        layoutListener = onNewVideoLayoutListener;
    }

    @Override
    public boolean areViewsAttached() {
        return layoutListener != null;
    }
}
