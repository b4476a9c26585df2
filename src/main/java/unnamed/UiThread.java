/*
 * Queues an action on the main looper of the given context, so it always runs later on the UI
 * thread, even when called from that thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public final class UiThread {

    public static void post(Context context, Runnable action) {
        new Handler(context.getMainLooper()).post(action);
    }
}
