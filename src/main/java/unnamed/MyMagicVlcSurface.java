/*
 * Stateless helper for a surface callback; its guards let repeated or stale calls return without
 * touching the player.
 */
package unnamed;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;

/** Attaches the VLC video output to the SurfaceView once its surface is valid and not yet attached. */
public final class MyMagicVlcSurface {
    private MyMagicVlcSurface() {
    }

    public static void created(MediaPlayer player, SurfaceView view, Surface surface,
            IVLCVout.OnNewVideoLayoutListener layoutListener) {
        // The surface must be the one this view's holder currently has, so a callback for an older
        // surface is ignored.
        if (player == null || player.isReleased() || view == null || surface == null
                || !surface.isValid() || view.getHolder().getSurface() != surface) {
            return;
        }
        IVLCVout output = player.getVLCVout();
        // Returns early if views are already attached, so repeated callbacks do not attach twice.
        if (output.areViewsAttached()) {
            return;
        }
        try {
            output.setVideoView(view);
            int width = view.getWidth();
            int height = view.getHeight();
            // The window size is set only after layout; before that width and height are 0.
            if (width > 0 && height > 0) {
                output.setWindowSize(width, height);
            }
            output.attachViews(layoutListener);
            Log.i("MyMagicVlc", "Video surface reattached");
        } catch (IllegalStateException exception) {
            Log.w("MyMagicVlc", "Video surface attachment rejected", exception);
        }
    }
}
