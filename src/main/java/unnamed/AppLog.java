package unnamed;

import android.util.Log;

/**
 * The app's one logger, over android.util.Log.
 */
public final class AppLog {

    public static final AppLog logger = new AppLog();

    private static final String TAG = "MyMagicTV";

    public void exception(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
