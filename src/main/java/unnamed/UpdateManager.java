/*
 * Checks for, stores and installs application updates. fetchUpdateInfo asks the update API for the
 * list, and saveUpdates replaces the matching rows inside one transaction, passing each entry to
 * storeUpdate. downloadUpdate chains fetchDownloadUrl and downloadFile into one Flowable that
 * writes the APK to getApkPath, shows progress in a dialog and opens the package installer when
 * done. The constructor chooses the storage directory these share, once, and keeps it in settings.
 */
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

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import com.mvas.stbemu.core.db.impl.models.DBUpdateDao;
import com.mvas.stbemu.core.db.impl.models.DBUpdateNewsDao;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Call;

import mymagic.stb.tv.R;

/**
 * Update manager to control update activity.
 */
public class UpdateManager implements AppUpdater {

    public UpdateApi api;
    public Storage database;
    public StorageSettings settings;
    public final AppGlobals app;

    /**
     * Picks a storage directory only when none is stored: the public Downloads folder is tried
     * before the external storage root, and the first existing writable directory wins. If neither
     * qualifies, an empty string is stored, which makes downloadUpdate throw UpdateException
     * later.
     */
    public UpdateManager(UpdateApi api, Storage database, StorageSettings settings, AppGlobals globals) {
        this.api = api;
        this.database = database;
        this.settings = settings;
        this.app = globals;

        // Init storage directory if not set for now
        if ((getStorageDir() == null) || getStorageDir().isEmpty()) {
            Optional<File> externalDirectory = Stream.of(new File[]{
                    // Download directory
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsoluteFile(),
                    // SD card
                    Environment.getExternalStorageDirectory().getAbsoluteFile()
            }).filter(UpdateManager::isWritableDir).findFirst();

            // Save first writable directory found as storage directory
            if (externalDirectory.isPresent()) {
                File directory = externalDirectory.get();
                this.settings.setStorageDir(directory.getAbsolutePath());
            } else {
                this.settings.setStorageDir("");
            }
        }

        // Delete temporary APK file if exists
        File file = new File(getApkPath());
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Maps the configured language to one the update service accepts. "default" is replaced by the
     * device locale, and only en, ru and uk match, ignoring case. Example: "RU" returns "ru",
     * while "default" on a German-locale device gives "de", which matches nothing and falls back
     * to "en".
     */
    public String resolveLanguage() {
        String language = ((AppGlobalsImpl) app).settings.getLanguage();
        if ("default".equals(language))
            language = Locale.getDefault().getLanguage();

        // Copied into a final local because the filter lambda needs an effectively final variable.
        String finalLanguage = language;
        Optional<String> resolvedLanguage = Stream.of(new String[]{"en", "ru", "uk"})
                .filter(it -> it.equalsIgnoreCase(finalLanguage)).findFirst();
        String result = resolvedLanguage.orElse(null);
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
        // The file name is fixed, so only one update APK exists in the storage directory at a
        // time.
        return this.getStorageDir() + File.separator + "com.maximum.stb.emu.tv.apk";
    }

    /**
     * Inserts or updates one update row, matched on version id, flavor and the comma-joined
     * platforms. An existing row keeps its downloaded flag and a new one starts as not downloaded.
     */
    public final void storeUpdate(UpdateInfo appUpdate) {

        // Example: platforms [arm, x86] become "arm,x86"; the same platforms in another order
        // would not match the stored row.
        String platforms = TextUtils.join(",", appUpdate.getPlatforms());

        // Find the update already stored in app database
        DbUpdate dbUpdate = ((DatabaseImpl) database).queryFirst(DbUpdate.class,
                DBUpdateDao.Properties.Version_id.eq(appUpdate.getVersionId()),
                DBUpdateDao.Properties.Flavor.eq(appUpdate.getFlavor()),
                DBUpdateDao.Properties.Platforms.eq(platforms)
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
        ((DatabaseImpl) database).save(dbUpdate);

        // Save update news
        for (UpdateNews n: appUpdate.getNews()) {
            // Runs after the update is saved, so the lookup by its id finds that update's news.
            // Each language keeps at most one news row, and its text is overwritten.
            DbUpdateNews dbUpdateNews = ((DatabaseImpl) database).queryFirst(DbUpdateNews.class,
                    DBUpdateNewsDao.Properties.UpdateId.eq(dbUpdate.getId()),
                    DBUpdateNewsDao.Properties.Language.eq(n.getLanguage()));
            if (dbUpdateNews == null) {
                dbUpdateNews = new DbUpdateNews();
                dbUpdateNews.setUpdate(dbUpdate);
                dbUpdateNews.setLanguage(n.getLanguage());
            }
            dbUpdateNews.setText(n.getText());
            ((DatabaseImpl) database).save(dbUpdateNews);
        }
    }

    /**
     * Get all updates
     */
    public Observable<UpdateList> fetchUpdateInfo() {
        // The language is read when the Observable is built, not when it is subscribed.
        final String language = AppUtils.getLanguage();

        // Nothing happens until subscription, and the API call then blocks the subscribing thread,
        // so the subscription must not run on the main thread. The check time is recorded before
        // the request, so a failed request still counts as a check.
        return Observable.create((ObservableOnSubscribe<UpdateList>) subscriber -> {
            // Store last update check time
            ((AppGlobalsImpl) this.app).getPreferences().setLastUpdateCheck(System.currentTimeMillis());

            // Get all updates
            Call<UpdateList> updates = api.getUpdates(10120100,
                    "com.maximum.stb.emu.tv", language, "");

            try {
                // Store fetched updates
                UpdateList fetchedUpdates = updates.execute().body();
                String response = "Got response: " + fetchedUpdates + " -> " + fetchedUpdates.updates.size();
                saveUpdates(fetchedUpdates);
                subscriber.onNext(fetchedUpdates);
                subscriber.onComplete();

            } catch (IOException e) {
                // Only I/O failures reach this branch; the subscriber gets onError and no list is
                // saved.
                subscriber.onError(e);
            }
        });
    }

    /**
     * A missing path, a plain file or a directory that cannot be written all return false.
     */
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
            AppLog.logger.e("Update data is NULL");
            return;
        }

        // Requires database to be both a TransactionalStorage and a DatabaseImpl, and opens it
        // before using its session. Inside one transaction, every stored update whose hash appears
        // in the fetched list is deleted, and then each fetched update is stored again through
        // storeUpdate. A deleted row therefore comes back with downloaded false unless storeUpdate
        // finds another row with the same version, flavor and platforms.
        Optional.of((TransactionalStorage) database)
                .map(storage -> {
                    DatabaseImpl db = (DatabaseImpl) storage;
                    db.open();
                    return db.session;
                })
                .map(session -> session.getDatabase())
                .ifPresent(it -> {
                    try {
                        it.beginTransaction();

                        // Get all app updates matching fetched
                        List<DbUpdate> dbAppUpdates;

                        // Hashes of all fetched updates
                        List<String> existingHashes = Optional.of(fetchedUpdates)
                                .map(list -> list.updates)
                                .stream()
                                .flatMap((Function<List<UpdateInfo>, Stream<UpdateInfo>>) Stream::of)
                                .map(UpdateInfo::getHash)
                                .collect(Collectors.toList());

                        dbAppUpdates = ((DatabaseImpl) database).queryList(DbUpdate.class,
                                DBUpdateDao.Properties.Hash.in(existingHashes));
                        ((DatabaseImpl) database).delete(dbAppUpdates);

                        // Store all fetched updates into database
                        Stream.of(fetchedUpdates.updates)
                                .forEach(this::storeUpdate);

                        // Reached only if every delete and store succeeded. Any exception skips
                        // it, so endTransaction rolls the whole batch back, and the error is only
                        // logged, never passed to the caller.
                        it.setTransactionSuccessful();
                    } catch (Exception e) {
                        AppLog.logger.exception(e);
                    } finally {
                        it.endTransaction();
                    }
                });


    }

    /**
     * Update progress event
     */
    private class DownloadProgress implements AppUpdater.Event {

        /**
         * Bytes written so far and the response's content length; total is -1 when the server
         * sends no length, which is how OkHttp reports an unknown length.
         */
        public long downloaded = 0;
        public long total = 0;

        public DownloadProgress(long downloaded, long total) {
            this.downloaded = downloaded;
            this.total = total;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            // This text is what downloadUpdate shows as the dialog message.
            return String.format("Downloaded %1$s of %2$s",
                    AppUtils.formatSize(downloaded, true),
                    AppUtils.formatSize(total, true));
        }
    }

    /**
     * Emits at most one download URL and then completes. If the emitter is already cancelled or no
     * update row is given, it returns without emitting or completing. An IOException from the
     * blocking API call reaches the subscriber as an error, because Flowable.create forwards
     * exceptions thrown by its body.
     */
    public final Flowable<String> fetchDownloadUrl(DbUpdate dbAppUpdate) {
        return Flowable.create(emitter -> {

            if (emitter.isCancelled() || (dbAppUpdate == null))
                return;

            // Store last update check time in preferences
            ((AppGlobalsImpl) this.app).getPreferences().setLastUpdateCheck(System.currentTimeMillis());

            Call<DownloadInfo> updateInfoResponse = api.getDownloadInfo(dbAppUpdate.getDownloadId());
            DownloadInfo updateInfo = updateInfoResponse.execute().body();

            // A response whose data holds a null url is logged and treated like no response, so
            // the stream completes without an item.
            if (Optional.ofNullable(updateInfo)
                    .map(info -> info.data)
                    .map(data -> data.url)
                    .map(it -> it == null)
                    .orElse(false)) {
                AppLog.logger.e("Cannot get update URL!");
                updateInfo = null;
            }

            if ((updateInfo != null) && (updateInfo.data != null)) {
                String url = updateInfo.data.url;
                emitter.onNext(url);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    public final Flowable<? extends AppUpdater.Event> downloadFile(String url) {
        // The old file is deleted when downloadFile is called, before anyone subscribes. If it
        // cannot be deleted, a single MessageEvent with empty text is returned instead of a
        // download.
        String targetPath = getApkPath();

        // Remove temporary file made on previous attempt
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                return Flowable.just(new MessageEvent(""));
            }
        }

        return Flowable.create(sub -> {


            BufferedSource source = null;
            BufferedSink target = null;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // A new client is built for each download; a response that is not successful is
                // closed and reported as an error.
                okhttp3.Call call = new OkHttpClient.Builder().build().newCall(request);
                Response response;

                response = call.execute();
                if (!response.isSuccessful()) {
                    AppLog.logger.e("Cannot get response from server");
                    response.close();
                    sub.onError(new RuntimeException("Cannot download update file"));
                    return;
                }

                // Size of downloaded content
                long downloaded = 0;
                long lastStep = 0;
                long total  = 0;
                final long DOWNLOAD_STEP = 100 * 1024;

                // Content length
                total = response.body().contentLength();

                // Open body for download
                source = response.body().source();

                // Open target file
                target = Okio.buffer(Okio.sink(new File(targetPath)));
                // Prepare main variables
                long downloadedCount = 0;
                // Download file
                while (!sub.isCancelled()
                        && (downloadedCount = source.read(target.buffer(), 1024L * 4)) != -1) {
                    // Each read moves up to 4 KiB straight into the sink's buffer; the loop ends
                    // at end of stream or as soon as the subscriber cancels.
                    downloaded += downloadedCount;
                    // Check for update progress report needed
                    lastStep += downloadedCount;
                    // Progress is reported once more than 100 KiB has arrived since the last
                    // report. With 4 KiB reads that is every 26th chunk (26 × 4096 = 106496 >
                    // 102400), and the overshoot is dropped when lastStep resets.
                    if (lastStep > DOWNLOAD_STEP) {
                        lastStep = 0;
                        sub.onNext(new DownloadProgress(downloaded, total));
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

                // Also reached after a cancellation, leaving a partial file; the emitter ignores
                // onComplete once it is cancelled.
                sub.onComplete();
                return;

            } catch (InterruptedIOException ex) {
                // An interruption after cancellation is not reported; control falls through to the
                // tryOnError below, which delivers nothing while the emitter is cancelled.
                if (!sub.isCancelled()) {
                    sub.onError(ex);
                    return;
                }
            }
            catch (IOException e) { sub.onError(e); return; }
            finally {
                // After a normal close both were set to null, so these only release what an error
                // left open.
                Util.closeQuietly(source);
                Util.closeQuietly(target);
            }
            sub.tryOnError(new RuntimeException("Cannot download update file"));
        }, BackpressureStrategy.BUFFER);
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
        DbUpdate dbAppUpdate = ((DatabaseImpl) database).load(DbUpdate.class, updateId);

        // Get full URL for update download
        if ((getStorageDir() == null) || getStorageDir().isEmpty()) {
            // Checked before any network work starts; the constructor leaves this empty when it
            // finds no writable directory.
            throw new UpdateException();
        }

        // Path to store downloaded update
        String targetPath = getApkPath();

        // Progress dialog for update download
        ProgressDialog updateDownloadProgressDialog = new ProgressDialog(context);

        // Update Observable
        Disposable subscriptionRef = Flowable
                // Get update URL
                .just(database)
                .map(x -> ((DatabaseImpl) x).load(DbUpdate.class, updateId))
                .subscribeOn(Schedulers.io())
                .flatMap(this::fetchDownloadUrl)
                // Fetch update file
                .flatMap(this::downloadFile)
                // Throttle fetched data from server
                .throttleLast(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onNext
                        progress -> {
                            // Update download progress bar
                            updateDownloadProgressDialog.setMessage(progress.toString());
                        },
                        // onError
                        e -> {
                            // Any failure in the chain deletes the partial APK so that a later
                            // attempt starts without it, and then closes the dialog.
                            AppLog.logger.exception(e);
                            File file = new File(targetPath);
                            if (file.exists()) {
                                if (!file.delete()) {
                                    AppLog.logger.e("Cannot delete temporary update file");
                                }
                            }
                            updateDownloadProgressDialog.dismiss();
                        },
                        // onCompleted
                        () -> {
                            // Runs on the main thread once the whole chain is done. The row was
                            // reloaded by id on the io scheduler, its URL fetched and the file
                            // downloaded, and throttleLast passed on only the latest event of each
                            // 500 ms window.
                            updateDownloadProgressDialog.dismiss();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The activity is started from the application context, which has no
                            // task of its own, so NEW_TASK is required.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            File targetFile = new File(targetPath);
                            Uri targetUri;

                            // Android 7.0 and above need a content URI
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // A file URI cannot be handed to another app there, so the APK is
                                // shared through this FileProvider authority, which must match the
                                // provider the app declares.
                                targetUri = FileProvider.getUriForFile(context, "com.maximum.stb.emu.tv.provider", targetFile);
                            } else {
                                targetUri = Uri.fromFile(targetFile);
                            }
                            // Open APK installer
                            intent.setDataAndType(targetUri, "application/vnd.android.package-archive");
                            // Lets the installer read the content URI; without this flag it cannot
                            // open the file.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                            context.getApplicationContext().startActivity(intent);
                        }
                );

        // Progress dialog
        updateDownloadProgressDialog.setTitle(R.string.downloading_update_title);
        updateDownloadProgressDialog.setCancelable(true);
        updateDownloadProgressDialog.setIndeterminate(false);
        // Disposing the subscription cancels the emitters, which stops the download loop at its
        // next check.
        updateDownloadProgressDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.btn_cancel),
                (dialog, which) -> {
                    // User decided to cancel download
                    subscriptionRef.dispose();
                    dialog.dismiss();
                }
        );
        updateDownloadProgressDialog.show();
    }
}
