package unnamed;

import android.view.Surface;

/**
 * The video player behind the portal page.
 */
public class VideoPlayer {

    public Surface surface;

    public void setSurface(Surface surface) {
        this.surface = surface;
    }
}
