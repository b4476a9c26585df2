package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The emulator's configuration: emulator mode, the XMLHttpRequest bridge, resize scaling and the
 * portal modes.
 */
public final class ConfigProvider {

    public final SharedPreferences preferences;

    public ConfigProvider(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isEmulatorMode() {
        return preferences.getBoolean("emulator_mode", false);
    }

    public boolean isJavascriptBridgeEnabled() {
        return preferences.getBoolean("javascript_bridge", true);
    }

    public boolean isResizeScaleEnabled() {
        return preferences.getBoolean("resize_scale", false);
    }

    public void setTvOrbitaPortalMode(boolean enabled) {
        preferences.edit().putBoolean("tvorbita_portal_mode", enabled).apply();
    }

    public void setRiktPortalMode(boolean enabled) {
        preferences.edit().putBoolean("rikt_portal_mode", enabled).apply();
    }
}
