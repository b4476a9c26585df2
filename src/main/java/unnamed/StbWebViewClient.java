/*
 * Web view client that tracks page loading in the view's engine state and feeds page-posted bodies
 * back to the page. A page start resumes JavaScript timers and marks loading. A finish clears the
 * flag, injects the XMLHttpRequest bridge script when the config enables it, and hands the view to
 * MyMagicTouch.page. shouldInterceptRequest takes the body stored for a URL in the view's post
 * data map and sends it again through the view's HTTP client.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StbWebViewClient extends WebViewClient {

    public final StbWebView view;
    public boolean orbitaPortal;

    public StbWebViewClient(StbWebView view) {
        this.view = view;
    }

    /**
     * Pauses the old page's JavaScript timers while the next page is opened; a page start
     * resumes them.
     */
    public void stopTimers() {
        view.pauseTimers();
    }

    public void stopBrowser() {
        view.stopLoading();
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Resuming here undoes stopTimers, so timers paused before a navigation run again in the
        // new page.
        view.resumeTimers();
        view.getEngineState().setPageLoading(true);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        view.getEngineState().setPageLoading(false);
        // The script is loaded as a URL, so it runs in the finished page; a null source means
        // there is nothing to inject.
        if (view.config.isJavascriptBridgeEnabled() && XmlHttpRequestBridge.javascriptSource != null) {
            view.loadUrl(XmlHttpRequestBridge.javascriptSource);
        }
        MyMagicTouch.page(view);
    }

    /**
     * A POST that the view posted with a body is sent again here with that body, so the page
     * gets the answer to its own data.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // remove, not get, so each stored body is used once and a second request for the same URL
        // loads normally.
        byte[] body = view.getPostData().remove(url);
        // Because the remove above runs first, a GET for a URL that has a stored body still uses
        // up that body.
        if (body == null || !"POST".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        // The stored bytes are replayed unchanged with a form-urlencoded media type, and the
        // request's own headers are copied onto the replay.
        Request.Builder replay = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body));
        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            replay.header(header.getKey(), header.getValue());
        }
        // The call runs synchronously on the web view's request thread. Try-with-resources closes
        // the response after its body has been read into memory.
        try (Response response = view.getHttpClient().client.newCall(replay.build()).execute()) {
            MediaType type = response.body().contentType();
            Map<String, String> headers = new HashMap<>();
            // Repeated header names collapse to one map entry, because response.header returns the
            // last value of each name.
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            // Mime type and charset come from Content-Type: text/plain; charset=utf-8 gives
            // text/plain and UTF-8, and a missing header gives text/html and UTF-8. An empty
            // reason phrase becomes OK, because WebResourceResponse does not accept an empty one.
            return new WebResourceResponse(
                    type == null ? "text/html" : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? "UTF-8" : type.charset().name(),
                    response.code(), response.message().isEmpty() ? "OK" : response.message(), headers,
                    new ByteArrayInputStream(response.body().bytes()));
        } catch (IOException e) {
            // Returning null lets the web view load the URL itself, without the stored body.
            AppLog.logger.exception(e);
            return null;
        }
    }
}
