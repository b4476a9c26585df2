/*
 * Runs the app's update flows end to end under Robolectric against a local UpdateServer that
 * answers fixed paths and records each request. Each test first registers its responses, then
 * starts MainActivity through TestScreens and drives the screens. The manifest test routes plain
 * HTTP through the server with the JVM proxy properties. The list tests instead point the
 * update_api_url preference at the server. keys() and sign() are shared with UpdateRulesTest for
 * signing with throwaway RSA keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mvas.stbemu.activities.MainActivity;
import com.mvas.stbemu.activities.UpdatesActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import mymagic.stb.tv.R;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class UpdatesTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server,
     * which stop() closes afterwards.
     */
    private final UpdateServer server;

    public UpdatesTest() throws Exception {
        server = new UpdateServer();
    }

    @After
    public void stop() {
        server.stop();
        // The proxy properties are JVM-wide; clearing them keeps later tests from sending HTTP to
        // a server that is already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static byte[] sign(byte[] data, KeyPair keys) throws Exception {
        // Signs the exact bytes given with SHA256withRSA, the scheme MyMagicUpdatePolicy.trusted
        // accepts in UpdateRulesTest.
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    @Test
    public void manualCheckRefusesAManifestNotSignedByTheVendor() throws Exception {
        // A well-formed release with a very high versionCode, so only its signature can make the
        // check fail: it is signed with a fresh key, not the vendor's.
        byte[] payload = ("{\"schema\":1,\"package\":\"mymagic.stb.tv\",\"channel\":\"stable\",\"enabled\":true,"
                + "\"versionCode\":99999999,\"minSdk\":19,\"bytes\":4,\"versionName\":\"9.9\",\"url\":"
                + "\"http://dl.vendor.example/emulator/Vendor-Emulator-9.9.apk\",\"sha256\":\"" + "ab".repeat(32) + "\"}")
                .getBytes("UTF-8");
        Base64.Encoder base64 = Base64.getEncoder();
        server.serve("/emulator/stable.json", "{\"payload\":\"" + base64.encodeToString(payload)
                + "\",\"signature\":\"" + base64.encodeToString(sign(payload, keys())) + "\"}");
        // With these JVM proxy properties set, plain-HTTP requests go to the local server whatever
        // host their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        MainActivity activity = TestScreens.start();
        // Waits for the check made at start-up: one request recorded and no thread named
        // mymagic-update-check still alive. This keeps the manual check below from overlapping it.
        TestScreens.await(() -> server.requests.size() == 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "mymagic-update-check".equals(thread.getName())));
        TestScreens.openRemote(activity);
        // The remote's app-update item starts a manual check. The expected toast says updates
        // could not be checked and asks the user to check the internet and try later.
        TestScreens.click("Обновление приложения");
        TestScreens.await(() -> "Не удалось проверить обновления. Проверьте интернет и попробуйте позже."
                .equals(ShadowToast.getTextOfLatestToast()));
        // One request per check; the second must begin with ENDPOINT followed by a ?t= query.
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(1), server.requests.get(1).startsWith(MyMagicUpdatePolicy.ENDPOINT + "?t="));
    }

    @Test
    public void updateListShowsFetchedUpdatesIgnoresOneAndInstallsAnother() throws Exception {
        byte[] apk = "APK!".getBytes("UTF-8");
        // Two releases in this order, both of size 4, the length of the APK bytes served below.
        server.serve("/updates", "{\"updates\":["
                + "{\"versionId\":10120200,\"versionName\":\"1.12.2\",\"flavor\":\"\",\"platforms\":[\"tv\"],"
                + "\"size\":4,\"hash\":\"h1\",\"news\":[{\"language\":\"en\",\"text\":\"Fixes\"}]},"
                + "{\"versionId\":10120300,\"versionName\":\"1.12.3\",\"flavor\":\"\",\"platforms\":[\"tv\"],"
                + "\"size\":4,\"hash\":\"h2\",\"news\":[]}]}");
        // The download endpoint answers with a JSON url that points back at this same server.
        server.serve("/download/10120300", "{\"data\":{\"url\":\"" + server.url() + "files/update.apk\"}}");
        server.serve("/files/update.apk", apk);
        File storage = Environment.getExternalStorageDirectory();
        UpdatesActivity activity = openUpdates();
        TestScreens.await(() -> activity.adapter.getCount() == 2);
        assertEquals("1.12.2", activity.adapter.getItem(0).getName());

        // Ignoring the first row removes it from the adapter at once, leaving 1.12.3 in first
        // place.
        activity.adapter.getView(0, null, null).findViewById(R.id.btn_ignore_update).performClick();
        assertEquals(1, activity.adapter.getCount());
        assertEquals("1.12.3", activity.adapter.getItem(0).getName());

        activity.adapter.getView(0, null, null).findViewById(R.id.btn_install_update).performClick();
        // The download runs off the main thread, so the test waits until an activity start has
        // been recorded.
        TestScreens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer gets a content URI under the provider root named external_files. The file
        // written to external storage must hold exactly the served bytes.
        assertEquals("content://com.maximum.stb.emu.tv.provider/external_files/com.maximum.stb.emu.tv.apk",
                installer.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(storage, "com.maximum.stb.emu.tv.apk").toPath()));
    }

    private UpdatesActivity openUpdates() {
        // commit() writes the server URL and storage directory synchronously, so both are stored
        // before MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_api_url", server.url())
                .putString("storage_dir", Environment.getExternalStorageDirectory().getAbsolutePath()).commit();
        MainActivity main = TestScreens.start();
        // The menu click only records an intent; Robolectric builds UpdatesActivity from that
        // intent, so it gets whatever MainActivity put in it.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_updates));
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UpdatesActivity.class, open).setup().get();
    }

    @Test
    public void failedDownloadIsReportedOnceAndClosesItsProgress() throws Exception {
        int closed;
        // Binds a free port and closes it at once, leaving a local port where the download URL
        // finds nothing listening.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        server.serve("/updates", "{\"updates\":[{\"versionId\":10120300,\"versionName\":\"1.12.3\",\"flavor\":\"\","
                + "\"platforms\":[\"tv\"],\"size\":4,\"hash\":\"h2\",\"news\":[]}]}");
        server.serve("/download/10120300", "{\"data\":{\"url\":\"http://127.0.0.1:" + closed + "/update.apk\"}}");
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Errors RxJava cannot hand to any subscriber go to this list instead of the default
        // handler. The list must stay empty, so the failure has to reach a subscriber that handles
        // it.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            UpdatesActivity activity = openUpdates();
            TestScreens.await(() -> activity.adapter.getCount() == 1);
            activity.adapter.getView(0, null, null).findViewById(R.id.btn_install_update).performClick();
            // Waits for the progress dialog to close, then sleeps 200 ms so a late undelivered
            // error still has time to arrive.
            TestScreens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            Thread.sleep(200);
            assertEquals(Collections.emptyList(), undelivered);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            // Resetting in finally keeps this error handler from leaking into other tests.
            RxJavaPlugins.reset();
        }
    }
}
