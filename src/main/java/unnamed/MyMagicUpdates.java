/*
 * Checks a signed remote manifest for a newer build of this app, downloads that APK into the
 * cache, verifies it and hands it to the Android package installer. Static lifecycle entry points
 * all route to one current instance. That instance's gate decides when an automatic check is due
 * and whether an offer may appear. A check runs on a worker thread and posts its result to the
 * main thread, which may show an offer. Accepting starts a download thread that streams, hashes
 * and size-checks the file before renaming it into place. On Android 8 and later, installing may
 * first detour through system settings, and the flow continues in resume().
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class MyMagicUpdates {
    private static final String MANIFEST = MyMagicUpdatePolicy.ENDPOINT;
    private static final int MANIFEST_LIMIT = 32768;
    /**
     * Free space required beyond the release size is 10 × 1024 × 1024 = 10,485,760 bytes, so a
     * 30,000,000-byte release needs at least 40,485,760 usable bytes in the updates directory.
     */
    private static final long SPACE_RESERVE = 10L * 1024L * 1024L;
    /**
     * Connect and read timeout for the APK request only; the manifest request passes its own 3500
     * ms.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Overall caps on reading the manifest and APK bodies. Each is tested only after a chunk
     * arrives, so a read that stalls completely is bounded by the read timeout instead.
     */
    private static final long MANIFEST_MS = 5000;
    private static final long DOWNLOAD_MS = 10L * 60L * 1000L;
    /**
     * Base64 public key handed to the manifest signature check in parse().
     */
    private static final String PIN = MyMagicUpdateKey.PUBLIC_KEY;

    /**
     * The single live updater. get() replaces it whenever a different activity asks, so at most
     * one activity owns update state.
     */
    private static volatile MyMagicUpdates current;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MyMagicUpdateGate gate = new MyMagicUpdateGate();

    /**
     * The fields from here to progress, except cancelled and connection, are used on the main
     * thread. checking and downloading stop overlapping work. pending and ready keep the verified
     * release and its file between download and install. offer and progress hold the dialogs that
     * dispose() must close.
     */
    private boolean checking;
    private boolean downloading;
    private boolean destroyed;
    /**
     * Volatile because the download thread reads them while cancel() and dispose() set or
     * disconnect them from the main thread.
     */
    private volatile boolean cancelled;
    private boolean waitingPermission;
    private volatile HttpURLConnection connection;
    private Release pending;
    private File ready;
    private AlertDialog offer;
    private ProgressDialog progress;

    private MyMagicUpdates(Activity activity) { this.activity = activity; }

    /**
     * Disposes the previous instance before replacing it, so its dialogs close and its workers'
     * posted results are dropped or see destroyed.
     */
    private static MyMagicUpdates get(Activity activity) {
        if (current == null || current.activity != activity) {
            if (current != null) { current.dispose(); }
            current = new MyMagicUpdates(activity);
        }
        return current;
    }

    /**
     * The gate's result says whether an automatic check is due. Returning from the permission
     * settings screen takes priority: it installs or explains, and skips the check. Exceptions are
     * swallowed so a lifecycle callback never fails because of updating.
     */
    public static void resume(Activity activity) { try {
        MyMagicUpdates updates = get(activity);
        boolean due = updates.gate.resume(SystemClock.elapsedRealtime());
        if (updates.waitingPermission) {
            updates.waitingPermission = false;
            if (updates.canInstall()) { updates.install(); }
            else { updates.message("Разрешение не включено. Обновление можно повторить через пульт."); }
        } else if (due) { updates.check(false); }
    } catch (Exception ignored) { } }

    public static void pause(Activity activity) {
        if (current != null && current.activity == activity) { current.gate.pause(); }
    }

    public static void interaction(Activity activity) {
        if (current != null && current.activity == activity) { current.gate.interaction(); }
    }

    /**
     * Unlike the other hooks this takes no activity and forwards to whatever instance is current.
     */
    public static void playback() {
        MyMagicUpdates updates = current;
        if (updates != null) { updates.gate.playback(); }
    }

    public static void destroy(Activity activity) {
        if (current != null && current.activity == activity) {
            current.dispose();
            current = null;
        }
    }

    /**
     * Refreshes the gate like resume() but then checks regardless of whether the gate considers a
     * check due.
     */
    public static void manual(Activity activity) { try {
        MyMagicUpdates updates = get(activity);
        updates.gate.resume(SystemClock.elapsedRealtime());
        updates.check(true);
    } catch (Exception ignored) {
        Toast.makeText(activity, "Не удалось проверить обновление. Попробуйте позже.", Toast.LENGTH_LONG).show();
    } }

    /**
     * All three must hold before any toast, dialog or installer launch, since workers finish after
     * the activity may be gone.
     */
    private boolean alive() { return !destroyed && !activity.isFinishing() && gate.alive(); }

    /**
     * destroyed is set first so results still posted by workers bail out. Disconnecting makes a
     * blocked download read fail, and removeCallbacksAndMessages(null) drops queued progress and
     * result runnables.
     */
    private void dispose() {
        destroyed = true;
        cancelled = true;
        gate.destroy();
        HttpURLConnection open = connection;
        if (open != null) { open.disconnect(); }
        main.removeCallbacksAndMessages(null);
        if (progress != null) { progress.dismiss(); }
        if (offer != null) { offer.dismiss(); }
    }

    private void message(String text) {
        if (alive()) { Toast.makeText(activity, text, Toast.LENGTH_LONG).show(); }
    }

    private int installed() throws Exception {
        // Uses the numeric versionCode, which is what the manifest and archive checks compare
        // against.
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    /**
     * Returns null for a disabled release and throws for a bad signature, a wrong schema, package
     * or channel, or out-of-range fields; check() counts a throw as a failure and null as nothing
     * new.
     */
    private Release parse(byte[] body) throws Exception {
        JSONObject envelope = new JSONObject(new String(body, "UTF-8"));
        byte[] payload = Base64.decode(envelope.getString("payload"), Base64.DEFAULT);
        byte[] signature = Base64.decode(envelope.getString("signature"), Base64.DEFAULT);
        // The signature covers the raw payload bytes, so they are verified before the payload is
        // parsed as JSON.
        if (!MyMagicUpdatePolicy.trusted(payload, signature, Base64.decode(PIN, Base64.DEFAULT))) {
            throw new Exception("Untrusted manifest");
        }
        JSONObject release = new JSONObject(new String(payload, "UTF-8"));
        // The release must target schema 1, the expected package and the stable channel, or the
        // whole manifest is rejected.
        if (release.getInt("schema") != 1
                || !"mymagic.stb.tv".equals(release.getString("package"))
                || !"stable".equals(release.getString("channel"))) {
            throw new Exception("Wrong manifest");
        }
        if (!release.getBoolean("enabled")) { return null; }
        Release parsed = new Release();
        parsed.code = release.getInt("versionCode");
        parsed.minSdk = release.getInt("minSdk");
        parsed.bytes = release.getLong("bytes");
        parsed.name = release.getString("versionName");
        parsed.notes = release.optString("notes", "");
        parsed.url = release.getString("url");
        parsed.sha = release.getString("sha256");
        // Display text is capped at 80 and 1200 characters, and the policy validates the code,
        // size, hash, URL and minimum SDK together.
        if (parsed.name.length() > 80 || parsed.notes.length() > 1200
                || !MyMagicUpdatePolicy.validRelease(release.getString("package"),
                release.getString("channel"), parsed.code, parsed.bytes, parsed.sha, parsed.url, parsed.minSdk)) {
            throw new Exception("Invalid manifest");
        }
        return parsed;
    }

    private HttpURLConnection open(String url, int timeout) throws Exception {
        HttpURLConnection opened = (HttpURLConnection) new URL(url).openConnection();
        opened.setConnectTimeout(timeout);
        opened.setReadTimeout(timeout);
        // Redirects are not followed, so a 3xx answer fails the HTTP_OK test below.
        opened.setInstanceFollowRedirects(false);
        opened.setUseCaches(false);
        opened.setRequestProperty("Cache-Control", "no-cache");
        // An unencoded body means the bytes read are the file itself, which download() counts
        // against the declared size and hashes.
        opened.setRequestProperty("Accept-Encoding", "identity");
        opened.setRequestProperty("User-Agent", "MyMagic-Emulator-Updates/1");
        // getResponseCode() sends the request, so connection errors and non-200 answers both
        // surface here as exceptions.
        if (opened.getResponseCode() != HttpURLConnection.HTTP_OK) {
            opened.disconnect();
            throw new Exception("HTTP response");
        }
        return opened;
    }

    private void check(final boolean manual) {
        // A manual request gets feedback when blocked; an automatic one returns silently.
        if (checking || downloading) {
            if (manual) { message("Проверка или загрузка уже идёт"); }
            return;
        }
        if (offer != null && offer.isShowing()) { return; }
        // A download already verified and cached skips the network and goes straight to
        // installing.
        if (ready != null && ready.isFile() && pending != null) {
            permissionOrInstall();
            return;
        }
        checking = true;
        if (manual) { message("Проверяем обновления…"); }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Release fresh = null;
                boolean failed = false;
                HttpURLConnection open = null;
                try {
                    // The timestamp query, together with the no-cache header, keeps intermediaries
                    // from serving a stale manifest.
                    open = open(MANIFEST + "?t=" + System.currentTimeMillis(), 3500);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    long manifestDeadline = SystemClock.elapsedRealtime() + MANIFEST_MS;
                    try (InputStream input = open.getInputStream()) {
                        byte[] buffer = new byte[2048];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            // At most 32768 bytes are accepted; with 2048-byte reads that is 16
                            // full chunks before a further chunk throws.
                            if (bytes.size() + read > MANIFEST_LIMIT
                                    || SystemClock.elapsedRealtime() > manifestDeadline) {
                                throw new Exception("Manifest limit");
                            }
                            bytes.write(buffer, 0, read);
                        }
                    }
                    fresh = parse(bytes.toByteArray());
                    // A release that is not newer than the installed code, or that needs a higher
                    // SDK than the device has, is discarded as if none existed.
                    if (fresh != null && !MyMagicUpdatePolicy.newer(
                            fresh.code, installed(), fresh.minSdk, Build.VERSION.SDK_INT)) {
                        fresh = null;
                    }
                } catch (Exception ignored) {
                    failed = true;
                } finally {
                    if (open != null) { open.disconnect(); }
                }
                final Release release = fresh;
                final boolean finalFailed = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the alive() test so the flag never stays set on an
                        // instance that keeps running.
                        checking = false;
                        if (!alive()) { return; }
                        if (release != null) {
                            // Manual checks always show the offer; automatic ones also need the
                            // gate's permission.
                            if (manual || gate.offer(SystemClock.elapsedRealtime())) { showOffer(release); }
                        } else if (manual) {
                            message(finalFailed
                                    ? "Не удалось проверить обновления. Проверьте интернет и попробуйте позже."
                                    : "Новых обновлений пока нет");
                        }
                    }
                });
            }
        }, "mymagic-update-check").start();
    }

    private void showOffer(final Release release) {
        if (!alive()) { return; }
        // Kept in offer so check() will not start while it is showing and dispose() can close it.
        offer = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle("Обновление MyMagic TV — " + release.name)
                .setMessage((release.notes.length() == 0 ? "Доступна новая версия Эмулятора." : release.notes)
                        + "\n\nСкачать обновление? Затем Android попросит подтвердить установку.")
                .setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { download(release); }
                })
                .setNegativeButton("Позже", null)
                .create();
        offer.setCanceledOnTouchOutside(false);
        offer.show();
    }

    private void download(final Release release) {
        if (downloading || !alive()) { return; }
        downloading = true;
        // Reset here because an earlier cancelled download leaves it set.
        cancelled = false;
        pending = release;
        progress = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progress.setTitle("Загрузка обновления");
        progress.setMessage("После загрузки появится подтверждение Android");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        // Back cancels the download through the same path as the Cancel button.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) { cancel(); }
        });
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { cancel(); }
        });
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                File apk = null;
                File part = null;
                try {
                    File dir = new File(activity.getCacheDir(), "updates");
                    if (!dir.isDirectory() && !dir.mkdirs()) { throw new Exception("Storage"); }
                    // Data goes to update.part first; update.apk only ever holds a file that
                    // passed every check.
                    part = new File(dir, "update.part");
                    apk = new File(dir, "update.apk");
                    if (dir.getUsableSpace() < release.bytes + SPACE_RESERVE) { throw new Exception("Space"); }
                    connection = open(release.url, TIMEOUT_MS);
                    long deadline = SystemClock.elapsedRealtime() + DOWNLOAD_MS;
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    long read = 0;
                    int lastPercent = -1;
                    try (InputStream input = connection.getInputStream();
                            FileOutputStream output = new FileOutputStream(part)) {
                        byte[] buffer = new byte[65536];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            // Checked per chunk. cancel() also disconnects, so a blocked read
                            // throws and lands in the same catch.
                            if (cancelled || SystemClock.elapsedRealtime() > deadline) { throw new Exception("Cancelled/size"); }
                            read += count;
                            // Stops as soon as the server sends more than declared, before the
                            // excess reaches disk.
                            if (read > release.bytes) { throw new Exception("Cancelled/size"); }
                            output.write(buffer, 0, count);
                            digest.update(buffer, 0, count);
                            // For 5,000,000 of 20,000,000 bytes read, 5,000,000 × 100 / 20,000,000
                            // = 25. The long arithmetic avoids overflow.
                            final int percent = (int) (read * 100 / release.bytes);
                            // Posts only when the whole percent changes, at most about 101 updates
                            // instead of one per chunk.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!destroyed && progress != null) { progress.setProgress(percent); }
                                    }
                                });
                            }
                        }
                        // Flushes the file to storage before it is verified and renamed.
                        output.getFD().sync();
                    }
                    // An exact length and a matching SHA-256 are both required; the size check in
                    // the loop only catches overflow.
                    if (cancelled || read != release.bytes
                            || !release.sha.equals(MyMagicUpdatePolicy.hex(digest.digest()))) { throw new Exception("Hash/length"); }
                    // The signer and version are checked before the file takes the update.apk
                    // name.
                    verifyArchive(part, release);
                    if (apk.exists() && !apk.delete()) { throw new Exception("Old cache"); }
                    if (!part.renameTo(apk)) { throw new Exception("Rename"); }
                    ok = true;
                } catch (Exception ignored) {
                    // Any failure removes the partial file; a previous update.apk is left as it
                    // was unless deletion already happened.
                    if (part != null) { part.delete(); }
                } finally {
                    // Cleared before disconnecting so cancel() or dispose() will not act on a
                    // finished connection.
                    HttpURLConnection open = connection;
                    connection = null;
                    if (open != null) { open.disconnect(); }
                }
                final boolean success = ok;
                final File file = apk;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        if (progress != null) { progress.dismiss(); progress = null; }
                        if (destroyed) { return; }
                        // A download cancelled after it finished is not offered for installing,
                        // and no error is shown for it.
                        if (success && !cancelled) {
                            ready = file;
                            if (alive()) { permissionOrInstall(); }
                        } else if (!cancelled) {
                            message("Не удалось загрузить или проверить обновление. Попробуйте ещё раз позже.");
                        }
                    }
                });
            }
        }, "mymagic-update-download").start();
    }

    /**
     * Called from the progress dialog on the main thread. The flag stops the copy loop, and
     * disconnecting unblocks a pending read.
     */
    private void cancel() {
        cancelled = true;
        HttpURLConnection open = connection;
        if (open != null) { open.disconnect(); }
    }

    /**
     * Requires exactly one signer on both the installed app and the archive, with the certificates
     * equal. The policy then compares package name, versions and the certificate's SHA digest.
     */
    private void verifyArchive(File file, Release release) throws Exception {
        PackageManager pm = activity.getPackageManager();
        PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length != 1
                || installed.signatures == null || installed.signatures.length != 1
                || !installed.signatures[0].equals(archive.signatures[0])
                || !MyMagicUpdatePolicy.archiveMatches(archive.packageName, archive.versionCode,
                installed.versionCode, release.code,
                MyMagicUpdatePolicy.sha(archive.signatures[0].toByteArray()))) {
            throw new Exception("APK identity");
        }
    }

    private boolean canInstall() {
        // Before Android 8 no per-app install permission exists, so installing is always
        // attempted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Installs directly when permitted; otherwise explains and opens the system screen for this
     * app's unknown-sources setting.
     */
    private void permissionOrInstall() {
        if (!alive() || ready == null || pending == null) { return; }
        if (canInstall()) { install(); return; }
        offer = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle("Разрешить обновление")
                .setMessage("В настройках Android разрешите этому приложению установку обновлений, затем вернитесь кнопкой «Назад».")
                .setPositiveButton("Открыть настройки", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Set before leaving so resume() knows to retry installing instead of
                            // checking.
                            waitingPermission = true;
                            activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + activity.getPackageName())));
                        } catch (Exception ignored) {
                            waitingPermission = false;
                            message("Откройте настройки Android и разрешите установку из этого приложения.");
                        }
                    }
                })
                .setNegativeButton("Позже", null)
                .create();
        offer.show();
    }

    private void install() {
        // Repeats the size and signature checks because the cached file may be used long after
        // download, for example after a visit to settings.
        if (!alive() || ready == null || pending == null) { return; }
        try {
            if (ready.length() != pending.bytes) { throw new Exception("Size"); }
            verifyArchive(ready, pending);
            // The file must be exactly the cache path that the fixed content URI below addresses.
            if (!ready.getCanonicalFile().equals(
                    new File(activity.getCacheDir(), "updates/update.apk").getCanonicalFile())) {
                throw new Exception("Cache path");
            }
            Uri uri = new Uri.Builder()
                    .scheme("content")
                    .authority("com.maximum.stb.emu.tv.provider")
                    .appendPath("mymagic_updates")
                    .appendPath("update.apk")
                    .build();
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Lets the installer read the file through the content URI without direct file access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception ignored) {
            message("Не удалось открыть установщик Android. Повторите обновление через пульт.");
        }
    }

    /**
     * Holds the fields parse() validated: version code, minimum SDK, exact byte size, display name
     * and notes, download URL and hex SHA-256.
     */
    private static final class Release {
        int code;
        int minSdk;
        long bytes;
        String name;
        String notes;
        String url;
        String sha;
    }
}
