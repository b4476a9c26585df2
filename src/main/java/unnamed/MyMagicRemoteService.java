/*
 * Copies remote-control preferences into a RemoteSettings object and restarts a
 * RemoteServicePresenter: stop runs at once and start runs 1250 ms later on the main thread. The
 * pending map remembers the latest delayed start for each presenter, so cancel can withdraw it
 * before it runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.WeakHashMap;

public final class MyMagicRemoteService {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final WeakHashMap<RemoteServicePresenter, Runnable> pending =
            new WeakHashMap<RemoteServicePresenter, Runnable>();

    /**
     * Only keys that exist are copied, so a missing preference leaves the field's current value
     * untouched and the getter defaults never apply.
     */
    public static void sync(Context c, RemoteSettings s) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c.getApplicationContext());
        if (p.contains("rc_enabled")) s.rc_enabled = p.getBoolean("rc_enabled", false);
        if (p.contains("rc_device_name")) s.rc_device_name = p.getString("rc_device_name", "");
        if (p.contains("rc_password")) s.rc_password = p.getString("rc_password", "");
    }

    public static void cancel(RemoteServicePresenter controller) {
        Runnable old = pending.remove(controller);
        if (old != null) MAIN.removeCallbacks(old);
    }

    public static void restart(final RemoteServicePresenter controller, Context c) {
        controller.stop();
        final Context app = c.getApplicationContext();
        Runnable later = new Runnable() {
            @Override public void run() {
                // The entry is removed before start, so a later cancel finds nothing stale to
                // withdraw.
                pending.remove(controller);
                controller.start(app);
            }
        };
        pending.put(controller, later);
        MAIN.postDelayed(later, 1250);
    }
}
