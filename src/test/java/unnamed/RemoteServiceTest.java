/*
 * Tests the network remote service. Preferences enable it and give it a device name, password and
 * port, and the main activity starts the listener. A PhoneRemote client then connects over
 * loopback, learns the device name and is accepted or refused by password. Its command names
 * arrive on the page as key scripts. The tests also cover the fallback port when the port
 * preference is empty, copying stored preferences into RemoteSettings, the presenter's delayed and
 * cancellable restart, and shutdown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mvas.stbemu.activities.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import phoneremote.PhoneRemote;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class RemoteServiceTest {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int enableRemote() throws IOException {
        int port;
        // Binding to port 0 gets a free port from the system, and the socket is closed at once so
        // the service can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // These preferences are written before any activity starts, so the service finds them when
        // it starts.
        preferences().edit().putBoolean("rc_enabled", true).putString("rc_device_name", "Living room")
                .putString("rc_password", "1234").putString("rc_port", String.valueOf(port)).commit();
        return port;
    }

    private static PhoneRemote connect(int port, String password) throws Exception {
        // The listener starts on another thread, so a refused connection is retried every 20 ms
        // for up to 101 attempts, about 2 seconds, and the last refusal is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new PhoneRemote("127.0.0.1", port, password);
            } catch (IOException refused) {
                if (i == 100) {
                    throw refused;
                }
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void remoteEventReachesThePortalAndAWrongPasswordIsRefused() throws Exception {
        int port = enableRemote();
        MainActivity activity = TestScreens.start();
        try (PhoneRemote remote = connect(port, "1234")) {
            assertEquals("Living room", remote.deviceName);
            assertTrue(remote.accepted);
            remote.send("BTN_BLUE");
            // The command arrives off the main thread, so await idles the looper until the blue
            // key's keyCode 115 shows up; String.valueOf turns a still-null script into "null"
            // instead of throwing.
            TestScreens.await(() -> String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript())
                    .contains("keyCode:115,"));
        }
        // The listener still answers a client with the wrong password but does not accept it.
        try (PhoneRemote intruder = connect(port, "0000")) {
            assertFalse(intruder.accepted);
        }
    }

    @Test
    public void anEmptyPortServesTheRemoteOnTheDefaultPort() throws Exception {
        enableRemote();
        // An empty port string makes the service fall back to port 7777.
        preferences().edit().putString("rc_port", "").commit();
        MainActivity activity = TestScreens.start();
        try (PhoneRemote remote = connect(7777, "1234")) {
            assertTrue(remote.accepted);
        } finally {
            // Stopping in finally frees the fixed port 7777 even when the connection or assertion
            // fails.
            activity.remoteService.stop();
        }
    }

    @Test
    public void syncCopiesOnlyTheKeysThatArePresent() {
        // sync fills only fields whose preference is stored: the name and flag set here survive
        // because no preference exists for them, while the stored password is copied in.
        RemoteSettings settings = new RemoteSettings();
        settings.rc_device_name = "Kitchen";
        settings.rc_enabled = true;
        preferences().edit().putString("rc_password", "42").commit();
        MyMagicRemoteService.sync(RuntimeEnvironment.getApplication(), settings);
        assertEquals("Kitchen", settings.rc_device_name);
        assertTrue(settings.rc_enabled);
        assertEquals("42", settings.rc_password);
    }

    /**
     * Counts calls to start while still running the real start; the presenter gets
     * Injector.component.globals and null as its second argument.
     */
    static final class CountingPresenter extends RemoteServicePresenter {
        int starts;

        CountingPresenter() {
            super(Injector.component.globals, null);
        }

        @Override
        public void start(Context context) {
            starts++;
            super.start(context);
        }
    }

    @Test
    public void restartReplacesAPendingStartAndStopCancelsIt() {
        // The activity is started first so that Injector.component, whose globals the presenter
        // takes, is ready.
        TestScreens.start();
        CountingPresenter presenter = new CountingPresenter();
        presenter.restart(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        presenter.restart(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // restart delays start; the second restart, made 1000 ms after the first, replaces the
        // pending one, so after 2000 ms nothing has started yet.
        assertEquals(0, presenter.starts);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // 250 ms more, 1250 ms after the second restart, runs start exactly once, so the delay
        // lies between 1000 and 1250 ms.
        assertEquals(1, presenter.starts);
        presenter.restart(RuntimeEnvironment.getApplication());
        presenter.stop();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // stop right after restart cancels the pending start, so the count stays 1 even after 2000
        // ms.
        assertEquals(1, presenter.starts);
    }

    @Test
    public void stopDisposesTheSubscriptionAndClosesTheListener() throws Exception {
        int port = enableRemote();
        MainActivity activity = TestScreens.start();
        // One connection is opened and closed to prove the listener was up before stop.
        connect(port, "1234").close();
        activity.remoteService.stop();
        // stop must leave the stored subscription disposed.
        assertTrue(activity.remoteService.subscription.get().isDisposed());
        // Nothing answers any more; a connection can only meet itself on the freed port.
        try (PhoneRemote late = new PhoneRemote("127.0.0.1", port, "1234")) {
            assertNull(late.deviceName);
        } catch (java.net.ConnectException refused) {
            assertNull(null);
        }
    }
}
