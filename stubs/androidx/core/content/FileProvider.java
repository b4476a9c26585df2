// Stand-in for AndroidX core's FileProvider (androidx.core is published only as an Android
// archive): it serves the files below the roots that the provider's paths meta-data names.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    /**
     * The content URI of a file below the longest root of the provider with this authority.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        SimplePathStrategy pathStrategy = (SimplePathStrategy) getPathStrategy(context, authority);
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException ex) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }

        Map.Entry<String, File> rootEntry = null;
        for (Map.Entry<String, File> root : pathStrategy.mRoots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if (canonicalPath.startsWith(rootPath)
                    && (rootEntry == null || rootPath.length() > rootEntry.getValue().getPath().length())) {
                rootEntry = root;
            }
        }
        if (rootEntry == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }

        String rootPath = rootEntry.getValue().getPath();
        String relativePath = rootPath.endsWith("/")
                ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
        String encodedPath = Uri.encode(rootEntry.getKey()) + "/" + Uri.encode(relativePath, "/");
        return new Uri.Builder().scheme("content").authority(pathStrategy.mAuthority).encodedPath(encodedPath).build();
    }

    /**
     * The roots of the provider with this authority, read from its paths meta-data.
     */
    private static PathStrategy getPathStrategy(Context context, String authority) {
        // Reads the meta-data on every call, where AndroidX FileProvider caches each authority's
        // roots.
        SimplePathStrategy strategy = new SimplePathStrategy(authority);
        PackageManager packages = context.getPackageManager();
        try (XmlResourceParser paths = packages.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(packages, "android.support.FILE_PROVIDER_PATHS")) {
            for (int event = paths.next(); event != XmlPullParser.END_DOCUMENT; event = paths.next()) {
                File base = event == XmlPullParser.START_TAG ? base(context, paths.getName()) : null;
                if (base != null) {
                    String path = paths.getAttributeValue(null, "path");
                    strategy.mRoots.put(paths.getAttributeValue(null, "name"),
                            (path == null ? base : new File(base, path)).getCanonicalFile());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read the paths of " + authority, e);
        }
        return strategy;
    }

    /**
     * Knows only three tags; AndroidX also accepts others such as external-files-path and
     * root-path.
     */
    private static File base(Context context, String tag) {
        switch (tag) {
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            default:
                return null;
        }
    }

    /**
     * The file a content URI names: its first path segment names the root.
     */
    private File file(Uri uri) throws FileNotFoundException {
        String root = uri.getPathSegments().get(0);
        File base = ((SimplePathStrategy) getPathStrategy(getContext(), uri.getAuthority())).mRoots.get(root);
        try {
            File file = new File(base, uri.getPath().substring(root.length() + 2)).getCanonicalFile();
            if (base != null && file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Always opens read-only whatever mode is asked, while AndroidX FileProvider opens in the
     * requested mode.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Only .apk gets a specific type here; AndroidX looks the extension up in MimeTypeMap.
     */
    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    /**
     * Returns null, where AndroidX returns a cursor with the file's display name and size.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws, where AndroidX deletes the file and returns 1 or 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    interface PathStrategy {
    }

    static class SimplePathStrategy implements PathStrategy {

        public final String mAuthority;
        public final HashMap<String, File> mRoots = new HashMap<>();

        SimplePathStrategy(String authority) {
            mAuthority = authority;
        }
    }
}
