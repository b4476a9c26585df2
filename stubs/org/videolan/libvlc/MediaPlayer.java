// Stand-in for libVLC's MediaPlayer (libVLC is only published as an AAR with native code).
// It keeps the video output state and the released flag; it does no decoding or rendering.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    private final Output output = new Output();
    private boolean released;

    public MediaPlayer() {
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public IVLCVout getVLCVout() {
        return output;
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        output.detachViews();
    }

    public static final class Output implements IVLCVout {
        private SurfaceView videoView;
        private int windowWidth;
        private int windowHeight;
        private boolean attached;

        private Output() {
        }

        @Override
        public synchronized void setVideoView(SurfaceView videoSurfaceView) {
            if (attached) {
                throw new IllegalStateException("Views already attached");
            }
            videoView = videoSurfaceView;
        }

        @Override
        public synchronized void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }

        @Override
        public synchronized void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (attached || videoView == null) {
                throw new IllegalStateException(attached ? "Views already attached" : "No video view set");
            }
            attached = true;
        }

        @Override
        public synchronized void detachViews() {
            attached = false;
            videoView = null;
        }

        @Override
        public synchronized boolean areViewsAttached() {
            return attached;
        }

        public synchronized SurfaceView getVideoView() {
            return videoView;
        }

        public synchronized int getWindowWidth() {
            return windowWidth;
        }

        public synchronized int getWindowHeight() {
            return windowHeight;
        }
    }
}
