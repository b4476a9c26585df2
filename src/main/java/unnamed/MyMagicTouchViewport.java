/*
 * Fits a StbWebView's page into its parent container when MyMagicTouch is enabled, scaling it to
 * the largest whole percentage that fits and centering it. request merges calls into one posted
 * fit, and page starts a fresh per-view State and schedules refits while the page settles. fit
 * sets layout params, the view's scale fields and the WebView zoom settings, then asks page script
 * for a measured size. A plausible answer is stored and triggers another fit.
 */
package unnamed;

import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import java.util.WeakHashMap;

import org.json.JSONArray;

public final class MyMagicTouchViewport {
    /**
     * Views with a posted fit that has not run yet; read and written only under this map's lock.
     */
    private static final WeakHashMap<StbWebView, Boolean> pending = new WeakHashMap<StbWebView, Boolean>();
    private static final WeakHashMap<StbWebView, State> states = new WeakHashMap<StbWebView, State>();

    public static boolean request(final StbWebView view) {
        if (!MyMagicTouch.enabled(view.getContext())) return false;
        synchronized (pending) {
            // A queued fit will read the newest layout anyway, so nothing more is posted.
            if (pending.containsKey(view)) return true;
            pending.put(view, Boolean.TRUE);
        }
        // Requests are coalesced; fit() recomputes the geometry from the current layout.
        view.post(new Runnable() { public void run() {
            synchronized (pending) { pending.remove(view); }
            fit(view);
        }});
        return true;
    }

    /**
     * width and height hold the size measured in the page (0 until a probe succeeds), and percent
     * holds the last initial scale applied. zoom and probe hold the uptime in milliseconds of the
     * last zoom correction and the last probe, and reading is true while a probe awaits its
     * answer.
     */
    private static final class State {
        int width;
        int height;
        int percent;
        long zoom;
        long probe;
        boolean reading;
    }

    private static State state(StbWebView view) {
        State value = states.get(view);
        if (value == null) {
            value = new State();
            states.put(view, value);
        }
        return value;
    }

    public static void fit(final StbWebView view) {
        if (!MyMagicTouch.enabled(view.getContext())) return;
        if (!(view.getParent() instanceof View)) return;
        View container = (View) view.getParent();
        int vw = container.getWidth();
        int vh = container.getHeight();
        if (vw <= 0 || vh <= 0 || view.firmware == null) return;
        final State current;
        try {
            current = state(view);
            // A page size measured in the page takes precedence over the firmware's.
            view.firmware.refresh();
            int width = current.width > 0 ? current.width : view.firmware.pageWidth();
            int height = current.height > 0 ? current.height : view.firmware.pageHeight();
            // Example: a 1280×720 page in a 1920×1200 container gives percent 150, a visible size
            // of 1920×1080, left 0 and top (1200 - 1080) / 2 = 60.
            int percent = MyMagicTouchGeometry.scale(width, height, vw, vh);
            if (percent == 0) return;
            double factor = percent / 100.0;
            int visibleWidth = (int) Math.floor(width * factor);
            int visibleHeight = (int) Math.floor(height * factor);

            ViewGroup.LayoutParams value = view.getLayoutParams();
            if (!(value instanceof FrameLayout.LayoutParams)) return;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) value;
            int left = (vw - visibleWidth) / 2;
            int top = (vh - visibleHeight) / 2;
            // Layout params are replaced only when something differs, so repeated fits with the
            // same geometry request no new layout.
            boolean layoutChanged = params.width != visibleWidth || params.height != visibleHeight
                    || params.leftMargin != left || params.topMargin != top;

            view.scale = factor;
            view.widthRatio = factor;
            view.heightRatio = factor;
            view.viewWidth = visibleWidth;
            view.viewHeight = visibleHeight;
            if (layoutChanged) {
                params.width = visibleWidth;
                params.height = visibleHeight;
                params.leftMargin = left;
                params.topMargin = top;
                params.gravity = Gravity.TOP | Gravity.LEFT;
                view.setLayoutParams(params);
            }
            WebSettings settings = view.getSettings();
            if (settings.getLoadWithOverviewMode()) settings.setLoadWithOverviewMode(false);
            if (!settings.getUseWideViewPort()) settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            // page() resets percent to 0, so a new page always gets its initial scale applied
            // again.
            if (current.percent != percent) {
                view.setInitialScale(percent);
                current.percent = percent;
            }

            long now = SystemClock.uptimeMillis();
            float actual = view.getScale();
            // Corrects the live zoom only after a page measurement, on Lollipop or later, at most
            // once per 450 ms, and only when off by more than 0.006. With factor 1.5 and actual
            // 1.2 it zooms by 1.25; a delta outside 0.01 to 100 is skipped.
            if (current.width > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && actual > 0
                    && now - current.zoom > 450 && Math.abs(actual - factor) > 0.006) {
                float delta = (float) (factor / actual);
                if (delta >= 0.01f && delta <= 100f) {
                    current.zoom = now;
                    view.zoomBy(delta);
                }
            }
            // Ask the page for its measured size; a plausible result refits the view.
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Only one probe is outstanding at a time, and probes start at least 600 ms apart.
            if (!current.reading && now - current.probe > 600) {
                current.reading = true;
                current.probe = now;
                view.evaluateJavascript("window.__mymagicViewport18 ? window.__mymagicViewport18.measure() : null", new ValueCallback<String>() {
                    // reading is cleared first so later probes can start, and an answer for a
                    // State that page() has since replaced is dropped. A missing helper yields
                    // "null", which JSONArray rejects and the catch ignores; only sizes from 320
                    // to 4096 wide and 200 to 2160 high are kept.
                    @Override public void onReceiveValue(String value) {
                        current.reading = false;
                        if (states.get(view) != current) return;
                        try {
                            JSONArray measured = new JSONArray(value);
                            int w = measured.getInt(0), h = measured.getInt(1);
                            if (w >= 320 && w <= 4096 && h >= 200 && h <= 2160) {
                                current.width = w;
                                current.height = h;
                                fit(view);
                            }
                        } catch (Exception ignored) {}
                    }
                });
            }
        } catch (RuntimeException ignored) {
        }
    }

    // Starts fresh state for a new page and refits it several times while its layout settles.
    public static void page(final StbWebView view) {
        // A new State discards any measured size and last percent. Each delayed refit runs only
        // while this State is current, so a later page() call voids earlier schedules.
        final State value = new State();
        states.put(view, value);
        for (long delay : new long[] { 100, 800, 1800, 3500 }) {
            view.postDelayed(new Runnable() { public void run() {
                if (states.get(view) == value) fit(view);
            }}, delay);
        }
        // Also queues an immediate merged fit.
        request(view);
    }

}
