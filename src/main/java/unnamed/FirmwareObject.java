/*
 * Describes the emulated box to the rest of the app: a screen size read from the
 * "screen_resolution" preference, which the page size follows, a fixed user agent string, and the
 * plugin classes to expose by name. The size is reread only when prepare or refresh runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The emulated set-top box: its portal page size, its user agent and its JavaScript plugins.
 */
public class FirmwareObject {

    public static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C%EMU_DETECTION%) "
            + "AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3";

    public final SharedPreferences preferences;
    /**
     * Used until the first refresh.
     */
    private int width = 1280;
    private int height = 720;

    public FirmwareObject(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void prepare() {
        refresh();
    }

    public void refresh() {
        // "1920x1080" splits into 1920 and 1080; a value that isn't two integers joined by x
        // throws.
        String[] size = preferences.getString("screen_resolution", "1280x720").split("x");
        width = Integer.parseInt(size[0]);
        height = Integer.parseInt(size[1]);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int pageWidth() {
        return width;
    }

    public int pageHeight() {
        return height;
    }

    public String getUserAgent() {
        return USER_AGENT;
    }

    public Map<String, Class> getPlugins() {
        // A new map on each call, so changing it doesn't affect later calls.
        Map<String, Class> plugins = new HashMap<>();
        plugins.put("myStb", PlayerPlugin.class);
        return plugins;
    }
}
