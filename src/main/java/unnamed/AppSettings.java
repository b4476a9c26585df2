package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings over its default preferences.
 */
public class AppSettings extends RemoteSettings implements StorageSettings {

    public final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isRemoteEnabled() {
        return rc_enabled;
    }

    public String getLanguage() {
        return preferences.getString("language", "default");
    }

    public void setLastUpdateCheck(long time) {
        preferences.edit().putLong("last_update_check", time).apply();
    }

    public String getUpdateApiUrl() {
        return preferences.getString("update_api_url", "http://api.updates.example/");
    }

    @Override
    public String getStorageDir() {
        return preferences.getString("storage_dir", null);
    }

    @Override
    public void setStorageDir(String directory) {
        preferences.edit().putString("storage_dir", directory).apply();
    }
}
