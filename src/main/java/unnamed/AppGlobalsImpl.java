package unnamed;

import android.content.Context;

public final class AppGlobalsImpl implements AppGlobals {

    public final Context context;
    public final AppSettings settings;

    public AppGlobalsImpl(Context context) {
        this.context = context.getApplicationContext();
        this.settings = new AppSettings(this.context);
    }

    public AppSettings getPreferences() {
        return settings;
    }
}
