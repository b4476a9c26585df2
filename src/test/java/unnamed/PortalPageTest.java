/*
 * Robolectric tests, with television qualifiers, of the portal page path. A local JDK HTTP server
 * echoes each request, the current profile is pointed at it, and MainActivity is started through
 * TestScreens. The tests cover the first page load and file access settings, injection and a round
 * trip of the XMLHttpRequest bridge, replay of a posted body through shouldInterceptRequest, and
 * the settings screen colors with the delayed start of the remote service. The After method stops
 * any server a test started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.mvas.stbemu.activities.AppSettings;
import com.mvas.stbemu.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PortalPageTest {

    /**
     * Set by portal(); it stays null in tests that never call it, which stopServer allows for.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // Delay 0 stops the server at once, so the next test can start its own.
            server.stop(0);
        }
    }

    /**
     * A portal on this machine that answers each request with its method, body and cookie.
     */
    private String portal() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The answer is the method, path and body separated by spaces, for example POST
            // /portal/api/echo a=1, which the assertions compare literally.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            // Echoes the request's Content-Type as a response header so a test can see what the
            // client sent; String.valueOf turns a missing header into the text null.
            exchange.getResponseHeaders().add("X-Request-Type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            // The length is given up front, so the answer is sent unchunked.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/portal/index.html";
        ProfileEntity profile = ((DaoProfileManager) Injector.component.profileManagerProvider.get())
                .getCurrentProfile();
        // Saving the URL into the current profile makes the next activity start open this server's
        // page.
        profile.setPortalUrl(url);
        ((DatabaseImpl) Injector.component.databaseProvider.get()).update(profile);
        return url;
    }

    @Test
    public void homeWebPortalOpensBeforeAnyBaseUriAndFilePagesReachNoOtherOrigin() {
        ProfileEntity profile = ((DaoProfileManager) Injector.component.profileManagerProvider.get())
                .getCurrentProfile();
        // The URL is set before any activity exists, so the first load must be exactly this URL.
        profile.setPortalUrl("http://home/web/index.html");
        ((DatabaseImpl) Injector.component.databaseProvider.get()).update(profile);
        MainActivity activity = TestScreens.start();
        assertEquals("http://home/web/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        // Both file URL access flags must be off, so file pages reach no other origin.
        assertFalse(activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(activity.webView.getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void xhrBridgeIsInjectedAndPerformsThePageRequests() throws Exception {
        String url = portal();
        MainActivity activity = TestScreens.start();
        StbWebView view = activity.webView;
        XmlHttpRequestBridge bridge =
                (XmlHttpRequestBridge) shadowOf(view).getJavascriptInterface("MyXMLHttpRequestHelper");
        assertFalse(bridge.doBlockChannels());

        // The client callbacks are called by hand because Robolectric's web view does not load
        // pages; this drives the loading flag and the script injection directly.
        view.webViewClient.onPageStarted(view, url, null);
        assertTrue(view.getEngineState().isPageLoading());
        view.webViewClient.onPageFinished(view, url);
        assertFalse(view.getEngineState().isPageLoading());
        // The injection is a javascript: URL, so it shows up as the last loaded URL.
        String injected = shadowOf(view).getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript: ") && injected.contains("MyXMLHttpRequestHelper.createRequest"));

        // A lower-case method and a relative path exercise the upper-casing and the base URI
        // resolution; the server then sees POST /portal/api/echo.
        XmlHttpRequest request = bridge.createRequest("post", "api/echo");
        // A lower-case name still matches the Content-Type lookup in send, so text/plain is sent
        // instead of form-urlencoded.
        request.setRequestHeader("content-type", "text/plain");
        assertTrue(request.send("a=1"));
        assertEquals(200, request.getStatus());
        assertEquals("POST /portal/api/echo a=1", request.getResponseText());
        // Header names are matched as the JDK server writes them, with only the first letter
        // capital. The request type shows OkHttp adding charset=utf-8 to text/plain for a String
        // body.
        assertTrue(request.getAllResponseHeaders().contains("Content-type: text/plain; charset=utf-8"));
        assertTrue(request.getAllResponseHeaders().contains("X-request-type: text/plain; charset=utf-8"));
    }

    @Test
    public void postedBodyIsReplayedWhenThePageRequestsIt() throws Exception {
        String url = portal();
        StbWebView view = TestScreens.start().webView;
        view.postUrl(url, "login=me".getBytes(StandardCharsets.UTF_8));

        // The interceptor must replay the posted body, and the echo shows it reached the server as
        // POST with login=me.
        WebResourceResponse response = view.webViewClient.shouldInterceptRequest(view, post(url));
        assertEquals(200, response.getStatusCode());
        assertEquals("POST /portal/index.html login=me", read(response.getData()));
        // A second intercept for the same URL returns null, because the stored body was removed on
        // first use.
        assertEquals(null, view.webViewClient.shouldInterceptRequest(view, post(url)));
    }

    @Test
    public void settingsScreenIsDarkAndRemoteSettingRestartsTheRemoteService() {
        MainActivity main = TestScreens.start();
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        // The same opaque background color is expected on the settings window and on the remote
        // subscreen's dialog.
        assertEquals(0xFF0C1729, ((ColorDrawable) settings.getWindow().getDecorView().getBackground()).getColor());
        PreferenceScreen remote = (PreferenceScreen) settings.findPreference("remote");
        // Clicking the remote preference screen opens its dialog, whose window is checked next.
        remote.performClick(settings.getPreferenceScreen());
        assertEquals(0xFF0C1729, ((ColorDrawable) remote.getDialog().getWindow().getDecorView().getBackground()).getColor());

        assertFalse(main.remoteService.subscription.isPresent());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("rc_enabled", true).commit();
        // The service is still off after 1000 ms of main-looper time and on after 250 ms more, so
        // the start after the preference change is delayed by more than 1000 ms and at most 1250
        // ms.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(main.remoteService.subscription.isPresent());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(main.remoteService.subscription.isPresent());
        // Stops the started subscription so it does not outlive the test.
        main.remoteService.stop();
    }

    /**
     * Minimal WebResourceRequest for a POST main-frame request with no headers, which is the input
     * shouldInterceptRequest reads.
     */
    private static WebResourceRequest post(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "POST"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Reads the whole response stream and decodes it as one UTF-8 string.
     */
    private static String read(InputStream input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        input.transferTo(out);
        return out.toString("UTF-8");
    }
}
