/*
 * Names the HTTP cache directory as an http subfolder of the app's cache directory, and returns
 * the File without creating the folder.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the web view's HTTP client keeps its cache.
 */
public final class StorageProvider {

    public final Context context;

    public StorageProvider(Context context) {
        this.context = context;
    }

    public File getCacheDir() {
        return new File(context.getCacheDir(), "http");
    }
}
