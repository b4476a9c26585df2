/*
 * Reads two integer settings from the default shared preferences. Both are stored as strings,
 * default to 0, and are parsed on every call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The web view's user settings: key lock and scale method.
 */
public final class SettingsProvider {

    public final SharedPreferences preferences;

    public SettingsProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getKeyLock() {
        // A non-numeric stored string throws NumberFormatException to the caller.
        return Integer.parseInt(preferences.getString("key_lock", "0"));
    }

    public int getScaleMethod() {
        return Integer.parseInt(preferences.getString("scale_method", "0"));
    }
}
