package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mvas.stbemu.core.db.impl.models.DBUpdateDao;
import com.mvas.stbemu.core.db.impl.models.DBUpdateNewsDao;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mymagic.stb.tv.R;

/**
 * Update manager to control update activity.
 */
public class UpdateManager implements AppUpdater {

    public UpdateApi api;
    public Storage database;
    public StorageSettings settings;
    public final AppGlobals app;

    public UpdateManager(UpdateApi api, Storage database, StorageSettings settings, AppGlobals globals) {
        this.api = api;
        this.database = database;
        this.settings = settings;
        this.app = globals;

        // Init storage directory if not set for now
        if ((getStorageDir() == null) || getStorageDir().isEmpty()) {
            Yn<File> externalDirectory = _n.a(new File[]{
                    // Download directory
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsoluteFile(),
                    // SD card
                    Environment.getExternalStorageDirectory().getAbsoluteFile()
            }).a(UpdateManager::isWritableDir).j();

            // Save first writable directory found as storage directory
            if (externalDirectory.b()) {
                File directory = externalDirectory.a();
                this.settings.setStorageDir(directory.getAbsolutePath());
            } else {
                this.settings.setStorageDir("");
            }
        }

        // Delete temporary APK file if exists
        File file = new File(getApkPath());
        if (file.exists()) {
            if (file.delete()) {
            }
        }

    }

    public String resolveLanguage() {
        String language = ((AppGlobalsImpl) app).settings.getLanguage();
        if ("default".equals(language))
            language = Locale.getDefault().getLanguage();

        String finalLanguage = language;
        Yn<String> resolvedLanguage = _n.a(new String[]{"en", "ru", "uk"})
                .a((eo<String>) it -> it.equalsIgnoreCase(finalLanguage)).j();
        String result = resolvedLanguage.b;
        if (result == null)
            result = "en";
        return result;
    }

    public String getStorageDir() {
        return settings.getStorageDir();
    }

    /**
     * Temporary APK storage path
     *
     * @return path of the downloaded APK inside the storage directory
     */
    public final String getApkPath() {
        return this.getStorageDir() + "com.maximum.stb.emu.tv.apk";
    }

    public final void storeUpdate(UpdateInfo appUpdate) {

        String platforms = TextUtils.join(",", appUpdate.getPlatforms());

        // Find the update already stored in app database
        DbUpdate dbUpdate = ((StorageImpl) database).queryFirst(DbUpdate.class,
                DBUpdateDao.Properties.Version_id.a(appUpdate.getVersionId()),
                DBUpdateDao.Properties.Flavor.a(appUpdate.getFlavor()),
                DBUpdateDao.Properties.Platforms.a(platforms)
        );

        if (dbUpdate == null) {
            dbUpdate = new DbUpdate();
            dbUpdate.setVersionId(appUpdate.getVersionId());
            // Mark as non-downloaded
            dbUpdate.setDownloaded(false);
        }

        dbUpdate.setVersionId(appUpdate.getVersionId());
        dbUpdate.setVersionName(appUpdate.getVersionName());
        dbUpdate.setFlavor(appUpdate.getFlavor());
        dbUpdate.setPlatforms(platforms);
        dbUpdate.setSize(appUpdate.getSize());
        dbUpdate.setHash(appUpdate.getHash());

        // Save update
        ((StorageImpl) database).save(dbUpdate);

        // Save update news
        for (UpdateNews n: appUpdate.getNews()) {
            DbUpdateNews dbUpdateNews = ((StorageImpl) database).queryFirst(DbUpdateNews.class,
                    DBUpdateNewsDao.Properties.UpdateId.a(dbUpdate.getId()),
                    DBUpdateNewsDao.Properties.UpdateId.a(n.getLanguage()));
            if (dbUpdateNews == null) {
                dbUpdateNews = new DbUpdateNews();
                dbUpdateNews.setUpdate(dbUpdate);
                dbUpdateNews.setLanguage(n.getLanguage());
            }
            dbUpdateNews.setText(n.getText());
            ((StorageImpl) database).save(dbUpdateNews);
        }
    }

    /**
     * Get all updates
     */
    public ZBa<UpdateList> fetchUpdateInfo() {
        final String language = AppUtils.getLanguage();

        return ZBa.a((aCa<UpdateList>) subscriber -> {
            // Store last update check time
            ((AppGlobalsImpl) this.app).getPreferences().setLastUpdateCheck(System.currentTimeMillis());

            // Get all updates
            qbb<UpdateList> updates = api.getUpdates(10120100,
                    "com.maximum.stb.emu.tv", language, "");

            try {
                // Store fetched updates
                UpdateList fetchedUpdates = updates.execute().b;
                String response = "Got response: " + fetchedUpdates + " -> " + fetchedUpdates.updates.size();
                saveUpdates(fetchedUpdates);
                subscriber.a(fetchedUpdates);
                subscriber.aa();

            } catch (IOException e) {
                subscriber.a(e);
            }
        });
    }

    public static boolean isWritableDir(File directory) {
        return directory.exists() && directory.isDirectory() && directory.canWrite();
    }

    /**
     * Store
     *
     * @param fetchedUpdates Fetched updates
     */
    public final void saveUpdates(UpdateList fetchedUpdates) {

        if (fetchedUpdates == null) {
            Geb.d.c("Update data is NULL");
            return;
        }

        new Yn<>((TransactionalStorage) database)
                .b(storage -> {
                    StorageImpl db = (StorageImpl) storage;
                    db.open();
                    return db.session;
                })
                .b(nva.a)
                .b(it -> {
                    try {
                        it.a.beginTransaction();

                        // Get all app updates matching fetched
                        List<DbUpdate> dbAppUpdates;

                        // Hashes of all fetched updates
                        List<String> existingHashes = Yn.a(fetchedUpdates)
                                .b(xva.a)
                                .c()
                                .a((co<List<UpdateInfo>, _n<UpdateInfo>>) _n::a)
                                .b(UpdateInfo::getHash)
                                .a(Wn.a());

                        dbAppUpdates = ((StorageImpl) database).queryList(DbUpdate.class,
                                DBUpdateDao.Properties.Hash.a(existingHashes));
                        ((StorageImpl) database).delete(dbAppUpdates);

                        // Store all fetched updates into database
                        _n.a(fetchedUpdates.updates)
                                .a((bo<UpdateInfo>) this::storeUpdate);

                        it.a.setTransactionSuccessful();
                    } catch (Exception e) {
                        Geb.d.a(e);
                    } finally {
                        it.a.endTransaction();
                    }
                });


    }

    /**
     * Update progress event
     */
    private class DownloadProgress implements AppUpdater.Event {

        public long downloaded = 0;
        public long total = 0;

        public DownloadProgress(long downloaded, long total) {
            this.downloaded = downloaded;
            this.total = total;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("Downloaded %1$s of %2$s",
                    AppUtils.formatSize(downloaded, true),
                    AppUtils.formatSize(total, true));
        }
    }

    public final QBa<String> fetchDownloadUrl(DbUpdate dbAppUpdate) {
        return QBa.a(emitter -> {

            if (emitter.isCancelled() || (dbAppUpdate == null))
                return;

            // Store last update check time in preferences
            ((AppGlobalsImpl) this.app).getPreferences().setLastUpdateCheck(System.currentTimeMillis());

            qbb<DownloadInfo> updateInfoResponse = api.getDownloadInfo(dbAppUpdate.getDownloadId());
            DownloadInfo updateInfo = updateInfoResponse.execute().b;

            if (Yn.a(updateInfo)
                    .b(Cva.a)
                    .b(sva.a)
                    .b(it -> it == null)
                    .b(false)) {
                Geb.d.c("Cannot get update URL!");
                updateInfo = null;
            }

            if ((updateInfo != null) && (updateInfo.data != null)) {
                String url = updateInfo.data.url;
                emitter.a(url);
            }
            emitter.aa();
        }, NBa.BUFFER);
    }

    public final QBa<? extends AppUpdater.Event> downloadFile(String url) {
        String targetPath = getApkPath();

        // Remove temporary file made on previous attempt
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                return QBa.a(new MessageEvent(""));
            }
        }

        return QBa.a(sub -> {


            dLa source = null;
            KKa target = null;
            try {
                ZIa request = new ZIa.a()
                        .a(url)
                        .a();

                wIa call = new WIa(new WIa.a()).a(request);
                cJa response;

                response = ((YIa) call).a();
                if (!response.j()) {
                    Geb.d.c("Cannot get response from server");
                    sub.a(new RuntimeException("Cannot download update file"));
                    return;
                }

                // Size of downloaded content
                long downloaded = 0;
                long lastStep = 0;
                long total  = 0;
                final long DOWNLOAD_STEP = 100 * 1024;

                // Content length
                total = response.g.k();

                // Open body for download
                source = response.g.m();

                // Open target file
                target = WKa.a(WKa.b(new File(targetPath)));
                // Prepare main variables
                long downloadedCount = 0;
                // Download file
                while (!sub.isCancelled()
                        && (downloadedCount = source.b(target.ca(), 1024L * 4)) != -1) {
                    downloaded += downloadedCount;
                    // Check for update progress report needed
                    lastStep += downloadedCount;
                    if (lastStep > DOWNLOAD_STEP) {
                        lastStep = 0;
                        sub.a(new DownloadProgress(downloaded, total));
                    }
                }

                // Close resources
                if (source != null) {
                    source.close();
                    source = null;
                }
                if (target != null) {
                    target.flush();
                    target.close();
                    target = null;
                }

                sub.aa();
                return;

            } catch (InterruptedIOException ex) {
                if (!sub.isCancelled()) {
                    sub.a(ex);
                    return;
                }
            }
            catch (IOException e) { sub.a(e); }
            finally {
                HLa.a(source);
                HLa.a(target);
            }
            sub.a(new RuntimeException("Cannot download update file"));
        }, NBa.BUFFER);
    }

    /**
     * Downloads update file and starts installation flow.
     *
     * @param context  Current context
     * @param updateId Database index of the update to download. @see DbUpdate#getId
     * @throws UpdateException if the storage directory is not set
     */
    public void downloadUpdate(Context context, long updateId)
            throws UpdateException {

        // Current update details
        DbUpdate dbAppUpdate = ((StorageImpl) database).load(DbUpdate.class, updateId);

        // Get full URL for update download
        if ((getStorageDir() == null) || getStorageDir().isEmpty()) {
            throw new UpdateException();
        }

        // Path to store downloaded update
        String targetPath = getApkPath();

        // Progress dialog for update download
        ProgressDialog updateDownloadProgressDialog = new ProgressDialog(context);

        // Update Observable
        kCa subscriptionRef = QBa
                // Get update URL
                .a(database)
                .b(x -> ((StorageImpl) x).load(DbUpdate.class, updateId))
                .b(OEa.b())
                .a(this::fetchDownloadUrl)
                // Fetch update file
                .a(this::downloadFile)
                // Throttle fetched data from server
                .a(500L, TimeUnit.MILLISECONDS)
                .b(OEa.b())
                .a(hCa.a())
                .a(
                        // onNext
                        progress -> {
                            // Update download progress bar
                            updateDownloadProgressDialog.setMessage(progress.toString());
                        },
                        // onError
                        e -> {
                            Geb.d.a(e);
                            File file = new File(targetPath);
                            if (file.exists()) {
                                if (!file.delete()) {
                                    Geb.d.c("Cannot delete temporary update file");
                                }
                            }
                            updateDownloadProgressDialog.dismiss();
                        },
                        // onCompleted
                        () -> {
                            updateDownloadProgressDialog.dismiss();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            File targetFile = new File(targetPath);
                            Uri targetUri;

                            // Android 7.0 and above need a content URI
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.SimplePathStrategy pathStrategy =
                                        (FileProvider.SimplePathStrategy) FileProvider.getPathStrategy(context,
                                                "com.maximum.stb.emu.tv.provider");
                                String canonicalPath;
                                try {
                                    canonicalPath = targetFile.getCanonicalPath();
                                } catch (IOException ex) {
                                    throw new IllegalArgumentException(
                                            "Failed to resolve canonical path for " + targetFile);
                                }

                                // Find the longest configured root containing the file
                                Map.Entry<String, File> rootEntry = null;
                                for (Map.Entry<String, File> root : pathStrategy.mRoots.entrySet()) {
                                    String rootPath = root.getValue().getPath();
                                    if (canonicalPath.startsWith(rootPath)
                                            && (rootEntry == null
                                            || rootPath.length() > rootEntry.getValue().getPath().length())) {
                                        rootEntry = root;
                                    }
                                }
                                if (rootEntry == null) {
                                    throw new IllegalArgumentException(
                                            "Failed to find configured root that contains " + canonicalPath);
                                }

                                String rootPath = rootEntry.getValue().getPath();
                                String relativePath = rootPath.endsWith("/")
                                        ? canonicalPath.substring(rootPath.length())
                                        : canonicalPath.substring(rootPath.length() + 1);
                                String encodedPath = Uri.encode(rootEntry.getKey()) + "/"
                                        + Uri.encode(relativePath, "/");
                                targetUri = new Uri.Builder()
                                        .scheme("content")
                                        .authority(pathStrategy.mAuthority)
                                        .encodedPath(encodedPath)
                                        .build();

                            } else {
                                targetUri = Uri.fromFile(targetFile);
                            }
                            // Open APK installer
                            intent.setDataAndType(targetUri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                            context.getApplicationContext().startActivity(intent);
                        }
                );

        // Progress dialog
        updateDownloadProgressDialog.setTitle(R.string.downloading_update_title);
        updateDownloadProgressDialog.setCancelable(true);
        updateDownloadProgressDialog.setIndeterminate(false);
        updateDownloadProgressDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.btn_cancel),
                (dialog, which) -> {
                    // User decided to cancel download
                    subscriptionRef.ca();
                    dialog.dismiss();
                }
        );
        updateDownloadProgressDialog.show();
    }
}
