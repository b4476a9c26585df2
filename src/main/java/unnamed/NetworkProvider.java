/*
 * Reads the "network_timeout" preference as whole seconds each time it is asked, defaulting to
 * "30"; a stored value that isn't an integer makes getTimeoutSeconds throw NumberFormatException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The network timeout the web view's HTTP client uses.
 */
public final class NetworkProvider {

    public final SharedPreferences preferences;

    public NetworkProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getTimeoutSeconds() {
        return Integer.parseInt(preferences.getString("network_timeout", "30"));
    }
}
