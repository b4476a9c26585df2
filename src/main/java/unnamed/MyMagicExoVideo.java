/*
 * Keeps one session per host in a weak map and connects the host's video player to the Surface of
 * its SurfaceView. bind drops any earlier session, registers surface and layout callbacks,
 * computes the viewport and tries to attach. Every callback goes through ensure or detach, which
 * recheck live(), so a released or replaced session does nothing. size records the rotated video
 * dimensions and pixel ratio, then reruns viewport so the host lays out and redraws.
 */
package unnamed;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/*
 * Binds a PlayerHost's Surface to its video player.
 * The Surface is attached only while the host is alive, the session open,
 * the Surface valid and the view of nonzero size; it is detached on surfaceDestroyed. */
public final class MyMagicExoVideo implements SurfaceHolder.Callback, View.OnLayoutChangeListener {
	private static final WeakHashMap<PlayerHost, MyMagicExoVideo> sessions = new WeakHashMap<>();
	/**
	 * Held weakly so the session does not keep the host alive; live() treats a cleared reference
	 * as the end of the session.
	 */
	private final WeakReference<PlayerHost> owner;
	/**
	 * These are copied from the host at bind time, and live() compares player and holder with the
	 * host's current ones, so replacing either on the host disables this session until bind runs
	 * again.
	 */
	private final VideoPlayer player;
	private final SurfaceHolder holder;
	private final View view;
	private final View window;
	/**
	 * The Surface last given to the player, used to skip repeat setSurface calls for the same
	 * Surface.
	 */
	private Surface attached;
	private boolean closed;

	private MyMagicExoVideo(PlayerHost host) {
		owner = new WeakReference<>(host);
		player = host.player;
		holder = host.surfaceHolder;
		view = host.surfaceView;
		window = host.videoContainer;
	}

	public static void bind(PlayerHost host) {
		// Unregisters any previous session first, so one host never has its listeners registered
		// twice.
		release(host);
		if (host.player == null || host.surfaceView == null || host.surfaceHolder == null) return;
		MyMagicExoVideo video = new MyMagicExoVideo(host);
		sessions.put(host, video);
		video.holder.addCallback(video);
		video.view.addOnLayoutChangeListener(video);
		if (video.window != null && video.window != video.view) video.window.addOnLayoutChangeListener(video);
		viewport(host);
		video.ensure();
	}

	public static void release(PlayerHost host) {
		MyMagicExoVideo video = sessions.remove(host);
		if (video == null) return;
		// Set before unregistering, so a callback that still arrives finds the session not live.
		video.closed = true;
		video.holder.removeCallback(video);
		video.view.removeOnLayoutChangeListener(video);
		if (video.window != null && video.window != video.view) video.window.removeOnLayoutChangeListener(video);
	}

	public static void created(PlayerHost host) {
		MyMagicExoVideo video = sessions.get(host);
		if (video != null) video.ensure();
	}

	public static void destroyed(PlayerHost host) {
		MyMagicExoVideo video = sessions.get(host);
		if (video != null) video.detach();
	}

	private boolean live() {
		PlayerHost host = owner.get();
		return !closed && host != null && host.player == player && host.surfaceHolder == holder;
	}

	private void ensure() {
		if (!live()) return;
		if (view.getWidth() <= 0 || view.getHeight() <= 0) return;
		Surface surface = holder.getSurface();
		if (surface == null || !surface.isValid()) return;
		if (surface == attached) return;
		player.setSurface(surface);
		attached = surface;
	}

	private void detach() {
		// Guarded by live(), so a released session never clears a Surface that a newer session has
		// set.
		if (!live() || attached == null) return;
		player.setSurface(null);
		attached = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ensure();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		ensure();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		detach();
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (!live()) return;
		// Only a change in the container's size recomputes the viewport; a plain move does not,
		// for example 0,0,100,50 to 10,0,110,50 keeps width 100 and height 50.
		if (view == window && ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop))) viewport(owner.get());
		ensure();
	}

	/*
	 * Recomputes the display area: the whole container in fill mode,
	 * otherwise the set rectangle if there is one.
	 */
	public static void viewport(PlayerHost host) {
		if (host == null || host.player == null || host.videoLayout == null || host.surfaceView == null || host.videoContainer == null) return;
		int width = host.videoContainer.getWidth();
		int height = host.videoContainer.getHeight();
		// Until the container is laid out and the video size is known, nothing changes; a later
		// layout change or a size call runs this again.
		if (width <= 0 || height <= 0 || host.videoLayout.videoWidth <= 0 || host.videoLayout.videoHeight <= 0) {
			return;
		}
		if (host.videoLayout.fill || host.forceFill) {
			host.videoLayout.viewWidth = width;
			host.videoLayout.viewHeight = height;
			host.videoLayout.viewX = 0;
			host.videoLayout.viewY = 0;
			host.layoutVideo();
			host.redraw();
			return;
		}
		// A set rectangle takes precedence over the full-container default, and one with zero
		// width or height leaves the layout unchanged.
		if (host.viewportRect != null) {
			if (host.viewportRect.width > 0 && host.viewportRect.height > 0) {
				host.applyViewport(host.viewportRect.width, host.viewportRect.height, host.viewportRect.left, host.viewportRect.top);
			}
			return;
		}
		host.videoLayout.viewWidth = width;
		host.videoLayout.viewHeight = height;
		host.videoLayout.viewX = 0;
		host.videoLayout.viewY = 0;
		host.layoutVideo();
		host.redraw();
	}

	/*
	 * Video size, rotation in degrees and pixel ratio (stored over 10000).
	 */
	public static void size(PlayerHost host, int w, int h, int rotation, float pixelRatio) {
		if (host.player == null || host.videoLayout == null || w <= 0 || h <= 0) return;
		if (!(pixelRatio > 0f) || Float.isInfinite(pixelRatio) || Float.isNaN(pixelRatio)) pixelRatio = 1f;
		int tmp;
		if (rotation == 90 || rotation == 270) {
			// A quarter turn swaps the sides and inverts the ratio. For example, 1920x1080 at ratio
			// 1.5 becomes 1080x1920 at about 0.6667.
			pixelRatio = 1f / pixelRatio;
			tmp = w;
			w = h;
			h = tmp;
		}
		host.videoLayout.videoWidth = w;
		host.videoLayout.videoHeight = h;
		host.videoLayout.sourceWidth = w;
		host.videoLayout.sourceHeight = h;
		// For example, a ratio of 0.6667 is stored as 6667/10000; the max keeps very small ratios
		// at a numerator of at least 1.
		host.videoLayout.aspectNumerator = Math.max(1, Math.round(pixelRatio * 10000f));
		host.videoLayout.aspectDenominator = 10000;
		viewport(host);
	}
}
