package unnamed;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The video layer under the transparent portal page.
 */
public class PlayerHost {

    public VideoPlayer videoPlayer;
    public VideoPlayer player;
    public SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;
    public View videoContainer;
    public final VideoLayout videoLayout = new VideoLayout();
    public boolean forceFill;
    public Viewport viewportRect;

    public PlayerHost(SurfaceView surfaceView, View videoContainer) {
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        this.videoContainer = videoContainer;
    }

    public Context getContext() {
        return surfaceView.getContext();
    }

    public void layoutVideo() {
    }

    public void redraw() {
    }

    public void applyViewport(int width, int height, int x, int y) {
    }

    public List<MediaTrack> getTracks() {
        return new ArrayList<>();
    }

    public static final class VideoLayout {

        public int videoWidth;
        public int videoHeight;
        public int sourceWidth;
        public int sourceHeight;
        public int aspectNumerator = 1;
        public int aspectDenominator = 1;
        public int viewWidth;
        public int viewHeight;
        public int viewX;
        public int viewY;
        public boolean fill;
    }

    public static final class Viewport {

        public int left;
        public int top;
        public int width;
        public int height;
    }
}
