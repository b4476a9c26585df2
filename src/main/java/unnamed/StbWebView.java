/*
 * Hosts a set-top-box portal page in an Android WebView, sizing it to the firmware's screen and
 * routing remote keys, touch and Java plugins to the page. The constructor takes firmware,
 * settings, storage and network from the component graph, builds an HTTP client that can call back
 * into loadPageOnMainThread, and starts the CommandReceiver that handles keys. loadPage configures
 * WebSettings, lays out the view through updateViewport, rebuilds the plugin map and installs the
 * clients once, then calls loadUri. loadUri resolves the URL, sets the user agent and portal
 * flags, registers each plugin as a JavaScript interface and loads the page. Layout and script
 * work is posted to the UI thread, and the scale and view size from updateViewport are reused by
 * setViewOffset and resizeTo2.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.annimon.stream.Stream;
import com.mvas.stbemu.App;
import com.mvas.stbemu.activities.MainActivity;

import dagger.internal.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import mymagic.stb.tv.R;

/**
 * Custom WebView, implementing WebViewContract interface
 */
public class StbWebView extends WebView implements WebViewContract {
    public final CookieManager cookieManager;
    /**
     * Request bodies keyed by URL, filled by postUrl so that request interception can look up the
     * body for a given URL.
     */
    public final Map<String, byte[]> postData;
    /**
     * JavaScript object name to plugin instance; the same instance can sit under several names
     * when the firmware maps several names to one class.
     */
    public final Map<String, JsPlugin> plugins;
    public StbWebViewClient webViewClient;
    /**
     * The last URI handed to loadPage; loadPage only loads when it is non-null.
     */
    public URI currentUrl = null;
    /**
     * Base of the current page, rebuilt by resolveUrl on every load and used to expand
     * portal-relative paths and to detect portal hosts in loadUri.
     */
    public Uri baseUri;
    public FirmwareObject firmware;
    public HttpClient httpClient;
    public EngineHolder engine;
    public SettingsProvider settings;
    public StorageProvider storage;
    public NetworkProvider network;
    public ConfigProvider config;
    public boolean keyboardEnabled;
    public String host;
    public String userAgentString;
    public MainActivity activity;
    public InputMethodManager inputMethodManager;
    /**
     * The smaller of widthRatio and heightRatio, so the firmware screen fits the display without
     * distortion.
     */
    public double scale;
    public int webViewId;
    public PortalHandler portalHandler;
    public InputHandler inputHandler;
    public Boolean emulatorMode;
    /**
     * Nonzero blocks key events that carry no flags from reaching the WebView; read from settings
     * in the constructor.
     */
    public int keyLock;
    public double widthRatio, heightRatio;
    public boolean chromaKeyEnabled;
    public int chromaKey;
    public int chromaMask;
    public DisplayMetrics displayMetrics;
    public ComponentHolder component;
    public ProxyServer proxyServer;
    public String proxyExcludeList;
    public InputConnection inputConnection;
    /**
     * Page offsets already multiplied by scale in setViewOffset, added to the centring margins in
     * updateViewport.
     */
    public int offsetX, offsetY;
    /**
     * Scaled view size in device pixels from updateViewport; resizeTo2 caps requested sizes at
     * these values.
     */
    public int viewWidth, viewHeight;
    /**
     * Down time and key code of the long press that opened the remote overlay, so the rest of that
     * press is swallowed by onKeyDown and onKeyUp.
     */
    private long remoteOpeningDownTime;
    private int remoteOpeningKey;

    public StbWebView(Context context, ComponentHolder component) {
        super(context);

        this.chromaKey = 0;
        this.chromaMask = 0;
        this.chromaKeyEnabled = true;
        widthRatio = 1.0;
        heightRatio = 1.0;

        plugins = new HashMap<>();

        inputHandler = null;
        emulatorMode = false;
        offsetX = 0;
        offsetY = 0;
        viewWidth = 0;
        viewHeight = 0;
        scale = 1.0;
        cookieManager = CookieManager.getInstance();
        webViewId = 0;
        keyboardEnabled = false;
        inputMethodManager = null;
        keyLock = 0;
        portalHandler = new DefaultPortalHandler();
        postData = new HashMap<>();
        this.component = component;

        // The cast assumes every ComponentHolder passed here is a ComponentGraph; any other type
        // fails at construction.
        ComponentGraph graph = (ComponentGraph) component;
        firmware = graph.firmwareProvider.get();
        settings = graph.settingsProvider.get();
        config = graph.config;
        EngineHolder engine = graph.engine();
        Preconditions.checkNotNull(engine, "Cannot return null from a non-@Nullable component method");
        this.engine = engine;
        StorageProvider storage = graph.storage();
        Preconditions.checkNotNull(storage, "Cannot return null from a non-@Nullable component method");
        this.storage = storage;
        NetworkProvider network = graph.network();
        Preconditions.checkNotNull(network, "Cannot return null from a non-@Nullable component method");
        this.network = network;

        // Read once here, so a later change to the key lock setting has no effect on this view.
        keyLock = settings.getKeyLock();

        // The page-load callback lets the HTTP client request a new page, and loadPageOnMainThread
        // moves that request to the UI thread.
        final HttpClient.Builder httpClientBuilder = HttpClientFactory.builder(context,
            network,
            storage, this::loadPageOnMainThread
        );

        // The extra interceptor is added only on API 19 exactly, not on later levels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            httpClientBuilder.addInterceptor(
                new Sdk19Interceptor(graph, config)
            );
        }
        this.httpClient = new HttpClient(httpClientBuilder);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Remote WebView debugging is switched on only when the app is built debuggable.
        if ((App.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);

        displayMetrics = ViewUtils.getDisplayMetrics(getContext());

        // Calling onSizeChanged directly gives the view a 1280x720 starting size before any real
        // layout pass.
        onSizeChanged(1280, 720, 1280, 720);

        activity = (MainActivity) context;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        emulatorMode = config.isEmulatorMode();

        // The handler is always a CommandReceiver; the key and event methods below cast it back to
        // that type.
        inputHandler = new CommandReceiver(this);
        ((CommandReceiver) inputHandler).start();

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private int getScaleMethod() {
        return settings.getScaleMethod();
    }

    private void setKeyboardEnabled(boolean keyboardEnabled) {
        this.keyboardEnabled = keyboardEnabled;
    }

    private void setProxySettings(final ProxyServer proxyServer) {
        ProxySettings.apply(this, proxyServer, proxyExcludeList);
    }

    /**
     * Configures the WebView and its javascript plugins, then loads the given page.
     */
    public void loadPage(URI src) {
        setBackgroundColor(Color.TRANSPARENT);
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            cookieManager.setAcceptThirdPartyCookies(this, true);
        currentUrl = src;

        WebSettings settings = getSettings();
        try {
            // Method 1 turns off both overview and wide viewport, 2 uses a wide viewport without
            // overview, and 0 uses both; any other value keeps the current settings. For 1 and 2,
            // updateViewport also sets the initial scale.
            switch (getScaleMethod()) {
                case 1:
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(false);
                    break;
                case 2:
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(true);
                    break;
                case 0:
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    break;
                default:
                    break;
            }

            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);  // localStorage
            settings.setDatabaseEnabled(true);
            settings.setSupportMultipleWindows(true);
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        } catch (Exception e) {
            AppLog.logger.exception(e);
            ViewUtils.showMessage(activity, activity.getString(R.string.unknown_error_message));
        }

        updateViewport();

        // Adds the XMLHttpRequest bridge under its object name when the config enables it, on top
        // of the firmware's plugin list.
        Map<String, Class> plugins = firmware.getPlugins();
        if (config.isJavascriptBridgeEnabled())
            plugins.put("MyXMLHttpRequestHelper", XmlHttpRequestBridge.class);

        // Stops and unregisters the old plugins and empties the map, so the lookup below only
        // finds instances created earlier in this same loop.
        removePlugins();

        for (Map.Entry<String, Class> entry : plugins.entrySet()) {
            final String objectName = entry.getKey();
            final Class pluginClass = entry.getValue();
            try {
                // reuse an already created instance of the same plugin class
                JsPlugin jsPlugin = Stream.of(this.plugins)
                    .map(Map.Entry::getValue)
                    .filter(it -> it.getClass().equals(pluginClass))
                    .findFirst()
                    .orElse(null);

                if (jsPlugin != null) {
                    this.plugins.put(objectName, jsPlugin);
                } else {
                    // Each plugin class must have a public constructor taking a WebViewContract;
                    // otherwise the error is logged and that name is skipped.
                    jsPlugin = (JsPlugin) pluginClass.getConstructor(WebViewContract.class).newInstance(this);
                    this.plugins.put(objectName, jsPlugin);
                    jsPlugin.start();
                }

            } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                AppLog.logger.exception(e);
            }
        }

        // The Chrome and page clients are created only when no client has been stored yet, so
        // repeated loads reuse them.
        if (webViewClient == null) {
            setWebChromeClient(new StbChromeClient(this, component, storage));
            setWebViewClient(new StbWebViewClient(this));
        }

        // If the client is missing, the timers cannot be stopped, so the load is abandoned and an
        // error message is shown.
        try {
            stopLoading();
            webViewClient.stopTimers();
            webViewClient.stopBrowser();
        } catch (NullPointerException e) {
            AppLog.logger.exception(e);
            try {
                ViewUtils.showMessage(activity, activity.getString(R.string.cannot_open_page));
            } catch (Exception e1) {
                AppLog.logger.exception(e1);
            }
            return;
        }

        try {
            getEngineState().setPageLoading(true);
        } catch (NullPointerException e) {
            AppLog.logger.exception(e);
        }

        try {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowContentAccess(true);
        } catch (NullPointerException e) {
            AppLog.logger.exception(e);
        }
        // loadUri registers the plugins collected above as JavaScript interfaces, so this call has
        // to come after the plugin loop.
        if (currentUrl != null)
            loadUri(currentUrl, false);

        requestFocus();
    }

    public final void loadPageOnMainThread(final URI uri) {
        // Posting to the main looper lets loadPage, which touches the WebView, be called safely
        // from the HTTP client's threads.
        final Handler mainHandler = new Handler(getContext().getMainLooper());
        mainHandler.post(() -> {
            stopLoading();
            loadPage(uri);
        });
    }

    /**
     * Resize webView and scale screen
     */
    @Override
    public void updateViewport() {
        // When the touch viewport handles the request, the firmware-based layout is skipped, both
        // here and again on the UI thread.
        if (MyMagicTouchViewport.request(this)) {
            return;
        }
        try {
            firmware.prepare();

            int viewHeight = firmware.getHeight();
            int viewWidth = firmware.getWidth();
            int deviceHeight = displayMetrics.heightPixels;

            // Example: a 1280x720 firmware on a 1920x1200 display gives widthRatio 1.5 and
            // heightRatio about 1.667, so scale is 1.5.
            heightRatio = (double) deviceHeight / viewHeight;
            widthRatio = (double) displayMetrics.widthPixels / viewWidth;

            scale = (heightRatio < widthRatio) ? heightRatio : widthRatio;

            // Continuing the example, the view becomes 1920x1080 device pixels.
            this.viewHeight = (int) Math.ceil(Math.floor(viewHeight * scale));
            this.viewWidth = (int) Math.ceil(Math.floor(viewWidth * scale));

            // The view is centred and then shifted by the scaled offsets: (1200 - 1080) / 2 gives
            // a top margin of 60, and the left margin is 0.
            int leftMargin = (int) Math.ceil((displayMetrics.widthPixels - this.viewWidth) / 2.0) + this.offsetX;
            int topMargin = (int) Math.ceil((displayMetrics.heightPixels - this.viewHeight) / 2.0) + this.offsetY;

            UiThread.post(getContext(), () -> {

                if (MyMagicTouchViewport.request(this)) {
                    return;
                }

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                params.leftMargin = leftMargin;
                params.topMargin = topMargin;
                params.width = this.viewWidth;
                params.height = this.viewHeight;

                setLayoutParams(params);
                // The percentage drops the fraction, so a scale of 1.5 gives 150.
                int scalePercents = (int) (scale * 100);

                if (getScaleMethod() == 1 || getScaleMethod() == 2)
                    setInitialScale(scalePercents);

                requestLayout();
            });
        } catch (Exception e) {
            AppLog.logger.exception(e);
        }
    }

    /**
     * Maps portal-relative urls to the current base uri and updates host and base uri.
     *
     * @param src
     * @return resolved url
     */
    public String resolveUrl(String src) {
        // Paths under the firmware home folder are rewritten against the current baseUri; when
        // there is no baseUri they are only logged and left as they are.
        if (src.startsWith("file:///home/web/")) {
            if (baseUri != null)
                src = src.replace("file:///home/web/", baseUri.toString());
            else
                AppLog.logger.w("Unable to replace url substring: baseURL is NULL");
        } else if (src.startsWith("http://home/web")) {
            if (baseUri != null)
                src = src.replace("http://home/web/", "file://" + baseUri.toString());
            else
                AppLog.logger.w("Unable to replace url substring: baseURL is NULL");
        }
        Uri uri = Uri.parse(src);

        // A blank HTML data URL clears host and baseUri instead of deriving them from the URL.
        if ("data:text/html,".equals(src)) {
            host = "";
            baseUri = Uri.parse("");
        } else if (src.startsWith("/")) {
            if (src.startsWith("/home/web")) {
                if (baseUri != null)
                    src = src.replace("/home/web/", "file://" + baseUri.toString());
                else
                    AppLog.logger.w("Unable to replace url substring: baseURL is NULL");
            } else {
                src = "content://com.maximum.stb.emu.tv.localfile" + src;
                baseUri = Uri.parse("content://com.maximum.stb.emu.tv.localfile");
                host = "content://com.maximum.stb.emu.tv.localfile";
            }
        } else {
            host = uri.getHost();
            if (host != null && !host.isEmpty()) {
                // Any load with a real host turns channel blocking off in the bridge.
                XmlHttpRequestBridge.blockChannels = false;
                host = uri.getScheme() + "://" + host;
            }
            // Uri.getPort returns -1 when no port is given, so the port is appended only when one
            // is present.
            if (uri.getPort() > 0)
                host += ":" + uri.getPort();

            baseUri = Uri.parse(host + uri.getPath());
        }
        return src;
    }

    public final void removePlugins() {
        // Each plugin is stopped before its JavaScript interface is removed.
        Stream.of(plugins)
            .peek(it -> it.getValue().stop())
            .forEach(it -> {
                removeJavascriptInterface(it.getKey());
            });

        try {
            // Sleeps the calling thread for 100 ms after stopping the plugins and before the map
            // is cleared.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            AppLog.logger.exception(e);
        }

        plugins.clear();
    }

    @Override
    public Uri getBaseUri() {
        return baseUri;
    }

    @Override
    public int getChromaKey() {
        return chromaKey;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public URI getCurrentURL() {
        return currentUrl;
    }

    public FirmwareObject getFirmwareObject() {
        if (firmware == null) {
            throw new IllegalStateException("getFirmwareObject(): STB Firmware object object not set!");
        }
        return firmware;
    }

    @Override
    public HttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public InputHandler getInputHandler() {
        return inputHandler;
    }

    public PortalHandler getPortalHandler() {
        return portalHandler;
    }

    public Map<String, byte[]> getPostData() {
        return postData;
    }

    public String getProxyExcludeList() {
        return proxyExcludeList;
    }

    public ProxyServer getProxyServer() {
        return proxyServer;
    }

    public String getUserAgentString() {
        return userAgentString;
    }

    @Override
    public int getWebViewId() {
        return webViewId;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return keyboardEnabled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Takes the wrapped connection only on devices whose model starts with the checked prefix,
        // below API 23 and not of the excluded device name. Only then is the connection kept in
        // inputConnection; otherwise the platform one is returned directly.
        boolean aftMode = Build.MODEL.startsWith("AFT") &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
            !"needle".equals(Build.DEVICE);

        if (aftMode) {
            inputConnection = new KeyInputConnection(this, super.onCreateInputConnection(outAttrs), false);
        } else {
            return super.onCreateInputConnection(outAttrs);
        }
        return inputConnection;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down events from the long press that opened the remote overlay share its down time and
        // are swallowed here.
        if (remoteOpeningKey != 0 && keyCode == remoteOpeningKey && remoteOpeningDownTime == event.getDownTime())
            return true;

        // Events with no flags go to the WebView itself, or are consumed unseen while the key lock
        // is on; flagged events go to the command receiver.
        if (event.getFlags() == 0) {
            // pass this event if key locker is OFF
            return keyLock == 0 ? super.onKeyDown(keyCode, event) : true;
        }
        // Menu key downs are consumed without action; the menu itself opens on key up.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            // Tracking lets the framework report a long press for this key to onKeyLongPress.
            event.startTracking();
            return ((CommandReceiver) inputHandler).handleKey(keyCode, event, 0);
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on centre or enter opens the remote overlay and records the press, so its
        // repeats and release are ignored.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            remoteOpeningDownTime = event.getDownTime();
            remoteOpeningKey = keyCode;
            MyMagicRemote.show(this, event);
            return true;
        } else {
            // Other long presses go to the command receiver first, and to the WebView only if the
            // receiver does not handle them.
            return ((CommandReceiver) inputHandler).handleKey(keyCode, event, KeyEvent.ACTION_MULTIPLE) || super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (remoteOpeningKey != 0 && keyCode == remoteOpeningKey && remoteOpeningDownTime == event.getDownTime())
            return true;
        if (event.getFlags() == 0) {
            return keyLock == 0 ? super.onKeyUp(keyCode, event) : true;
        }
        // Posting the menu call lets this key event finish before the menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            postDelayed(activity::showMenu, 0);
            return true;
        }
        // Releases that end a long press are consumed, since onKeyLongPress already handled them.
        if (event.isLongPress())
            return true;

        return ((CommandReceiver) inputHandler).handleKey(keyCode, event, KeyEvent.ACTION_UP);
    }

    /**
     * Touch input handler
     *
     * @param event MotionEvent
     * @return true if MotionEvent was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch support on, events are observed and then passed to the WebView as usual.
        if (MyMagicTouch.enabled(getContext())) {
            MyMagicTouch.observe(this, event);
            return super.onTouchEvent(event);
        }

        // In input mode 2, move events are consumed without reaching the WebView and other actions
        // go to it. In any other mode, moves are consumed and all other actions return false.
        if (activity.inputMode == 2) {
            return event.getAction() == MotionEvent.ACTION_MOVE || super.onTouchEvent(event);
        } else {
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // store data for XMLHttpRequest for using in shouldInterceptRequest
        getPostData().put(url, postData);
        super.postUrl(url, postData);
    }

    @Override
    public void setAlphaColor(int color) {
    }

    public void setBaseUri(Uri baseUri) {
        this.baseUri = baseUri;
    }

    public void setChromaMask(int mask) {
        this.chromaMask = mask;
    }

    @Override
    public void setEnableChromaKey(boolean enabled) {
        this.chromaKeyEnabled = enabled;
    }

    public void setPortalHandler(PortalHandler portalHandler) {
        this.portalHandler = portalHandler;
    }

    public void setWebViewClient(StbWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        super.setWebViewClient(webViewClient);
    }

    public void setWebViewId(int id) {
        if (id < 0)
            throw new IllegalArgumentException("Web View id should be >= 0");
        webViewId = id;
    }

    @Override
    public void setChromaKey(int key, int mask) {
        this.chromaKey = key;
        this.chromaMask = mask;
    }

    @Override
    public void loadUri(URI src, boolean external) {
        // resolveUrl also updates host and baseUri, which the portal checks below rely on.
        URI resolved = URI.create(resolveUrl(src.toString()));

        // The firmware user agent carries a placeholder that is replaced by an emulator suffix in
        // emulator mode, or removed otherwise.
        userAgentString = firmware.getUserAgent().replace("%EMU_DETECTION%", emulatorMode ? "; Emulator/1.2.1.0"
            : "");

        try {
            getSettings().setUserAgentString(userAgentString);
        } catch (NullPointerException e) {
            AppLog.logger.exception(e);
        }

        if (baseUri != null && baseUri.getHost() != null) {
            // Two known portal hosts switch on their portal modes; these flags are only ever set
            // to true here.
            switch (baseUri.getHost()) {
                case "tvorbita.info":
                    webViewClient.orbitaPortal = true;
                    config.setTvOrbitaPortalMode(true);
                    break;

                case "rikt.ru":
                    config.setRiktPortalMode(true);
                    break;
            }

            // AJAX response conversion is turned off only for hosts containing the checked
            // substring, and turned back on for all others.
            if (baseUri.getHost().contains("bonus-tv")) {
                XmlHttpRequestBridge.setConvertAjaxResponse(false);
            } else {
                XmlHttpRequestBridge.setConvertAjaxResponse(true);
            }
        }

        // Every plugin is registered under its map key before the page loads, so the page can
        // reach it as a global object.
        Stream.of(plugins).forEach(it ->
                addJavascriptInterface(it.getValue(), it.getKey())
        );

        loadUrl(resolved.toString().replace("content://com.maximum.stb.emu.tv.localfile", "file://"));
        requestFocus();
    }

    @Override
    public ComponentHolder getComponent() {
        return component;
    }

    public final void executeJavascript(String script) {
        try {
            // A javascript: URL runs the script in the current page; it serves as the fallback
            // when evaluateJavascript throws.
            loadUrl("javascript: " + script);
        } catch (NullPointerException e) {
            AppLog.logger.exception(e);
        }
    }

    /**
     * Fires the event and logs any failure.
     * @see #fireJsEvent(String)
     * @param eventName
     */
    public void dispatchEvent(String eventName) {
        try {
            fireJsEvent(eventName);
        } catch (Exception e) {
            AppLog.logger.e(String.valueOf(e));
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public EngineState getEngineState() {
        // The cast requires the injected engine to be an EngineImpl.
        return ((EngineImpl) engine).getState();
    }

    @Override
    public void setProxyEnabled(final boolean enable) {
        // Enabling applies the server stored by setProxyWithExclusions, and only logs when none is
        // stored; disabling applies no server.
        if (enable) {
            if (proxyServer != null) {
                ProxySettings.apply(this, proxyServer, proxyExcludeList);
            } else {
                AppLog.logger.w("Proxy server wsa enabled, but not configured!");
            }
        } else {
            ProxySettings.apply(this, null, proxyExcludeList);
        }
    }

    @Override
    public void setProxy(final String host, final int port) {
        setProxyWithExclusions(host, port, null);
    }

    @Override
    public void setProxyWithExclusions(final String host, final int port, final String exclusionList) {
        proxyServer = new ProxyServer(host, port);
        // Spaces in the exclusion list become commas; example: "a b" becomes "a,b". Nothing is
        // applied until setProxyEnabled(true).
        proxyExcludeList = exclusionList != null ? exclusionList.replace(" ", ",") : null;
    }

    /**
     * Run or evaluate javascript expression and handle exceptions that
     * may be thrown by WebView object
     * @param expression javascript expression
     */
    @Override
    public void runJavascript(final String expression) {
        // WebView calls must run on the UI thread; an IllegalStateException from
        // evaluateJavascript falls back to a javascript: URL.
        activity.runOnUiThread(() -> {
            try {
                evaluateJavascript(expression, null);
            } catch (IllegalStateException e) {
                executeJavascript(expression);
            } catch (Exception e) {
                AppLog.logger.exception(e);
            }
        });
    }

    @Override
    public void setViewOffset(int offsetX, int offsetY) {
        // Offsets are given in firmware pixels and kept in device pixels; at scale 1.5 an offset
        // of 10 becomes 15.
        this.offsetX = (int) (offsetX * scale);
        this.offsetY = (int) (offsetY * scale);

        updateViewport();
    }

    @Override
    public FirmwareObject getFirmware() {
        return firmware;
    }

    /**
     * dispatches custom event to client-side JS handlers of firmware platform object
     *
     * @param eventName event name to be emitted
     */
    @Override
    public void fireJsEvent(final String eventName) {
        // escape the name so it stays inside the JS string literal
        final String safeName = String.valueOf(eventName).replace("\\", "\\\\").replace("'", "\\'");
        // Escaping backslashes and then quotes keeps the name inside the quoted string, so it's
        // becomes it\'s; a null name is sent as null.
        activity.runOnUiThread(() -> runJavascript("window.stb_injector.fireEvent('" + safeName + "');"));
    }

    @Override
    public void resizeTo2(int width, int height) {
        // Example: at scale 1.5 with a 1920x1080 view, a request for 1280x800 becomes 1920x1200
        // and is capped to 1920x1080.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);

        scaledWidth = scaledWidth > viewWidth ? viewWidth : scaledWidth;
        scaledHeight = scaledHeight > viewHeight ? viewHeight : scaledHeight;

        final int w = scaledWidth;
        final int h = scaledHeight;

        activity.runOnUiThread(() -> {

            if (MyMagicTouchViewport.request(this))
                return;

            try {
                final ViewGroup.LayoutParams params = getLayoutParams();

                // Only FrameLayout and AbsoluteLayout parameters are resized; any other parent
                // layout leaves the size unchanged.
                if (params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
                    lp.width = w;
                    lp.height = h;
                    setLayoutParams(params);
                } else if (params instanceof AbsoluteLayout.LayoutParams) {
                    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) params;
                    lp.width = w;
                    lp.height = h;
                    setLayoutParams(params);
                }
                if (config.isResizeScaleEnabled()) {
                    setInitialScale((int) (scale * 100));
                }
                // The page is told the requested size in firmware pixels, not the scaled size.
                runJavascript("window.innerWidth = '" + width + "px'; window.innerHeight = '"+ height +"px';");
                requestLayout();

            } catch (Exception e) {
                AppLog.logger.e(String.valueOf(e));
            }
        });
    }

    @Override
    public void detach() {
        // Clears both clients and stops and removes every plugin, leaving the view with nothing
        // attached.
        setWebViewClient(null);
        setWebChromeClient(null);
        // remove plugins instances
        removePlugins();
    }

    @Override
    public void showKeyboard(boolean onOff) {
        // The flag drives onCheckIsTextEditor, so the IME treats the view as an editor only while
        // the keyboard is enabled.
        setKeyboardEnabled(onOff);
        if (!onOff) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            return;
        }
        // The soft keyboard is forced open 250 ms later instead of at once.
        postDelayed(() -> {
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED,
                    new ResultReceiver(new Handler(message -> {
                        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                        return true;
                    }))
            );

        }, 250);
    }

    public void clear() {
    }

    /**
     * Delivers a remote control event, a command name, to the portal page.
     */
    public void sendEvent(String command) {
        ((CommandReceiver) inputHandler).sendCommand(command);
    }
}
