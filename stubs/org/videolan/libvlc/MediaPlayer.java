// Stand-in for libVLC's MediaPlayer (libVLC is published only as an Android archive with native
// code and renders): it keeps its video output's attached view and size, the media it plays, its
// time and the length a run gives it, and decodes nothing.
package org.videolan.libvlc;

import android.net.Uri;
import android.view.SurfaceView;

public class MediaPlayer implements IVLCVout {

    public SurfaceView videoView;
    public int windowWidth;
    public int windowHeight;
    public OnNewVideoLayoutListener layoutListener;
    public Uri media;
    public long time = -1;
    public long length = -1;
    private boolean released;

    public void play(Uri uri) {
        media = uri;
        time = 0;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public long getLength() {
        return length;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public IVLCVout getVLCVout() {
        // The player is its own video output here; in libVLC the output is a separate window
        // object.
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
