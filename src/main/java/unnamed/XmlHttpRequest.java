/*
 * Backs a page XMLHttpRequest with a synchronous OkHttp call. The constructor fixes the method and
 * the absolute URL, setRequestHeader collects headers, and send runs the request and stores the
 * status, text and headers for the getters. The page must call send before reading results. Until
 * then the getters return status 0, empty strings and no headers.
 */
package unnamed;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request of the page's XMLHttpRequest, performed by the web view's HTTP client.
 */
public final class XmlHttpRequest {

    public final WebViewContract contract;
    public final String method;
    public final String url;
    /**
     * Case-insensitive keys, so content-type and Content-Type are one header and the later call
     * wins.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int status;
    private String statusText = "";
    private String responseText = "";
    private Headers responseHeaders = new Headers.Builder().build();

    public XmlHttpRequest(WebViewContract contract, String method, String url) {
        this.contract = contract;
        // Upper-casing makes post become POST, so the GET and HEAD checks in send match whatever
        // case the page used.
        this.method = method.toUpperCase();
        Uri base = contract.getBaseUri();
        // Relative URLs resolve against the page's base URI: a base ending in /portal/index.html
        // with api/echo gives /portal/api/echo. Without a base, the URL is used as given.
        this.url = base == null ? url : URI.create(base.toString()).resolve(url).toString();
    }

    @JavascriptInterface
    public void setRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Performs the request and keeps its result; false when no response was received.
     */
    @JavascriptInterface
    public boolean send(String body) {
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // The body's media type is the page's Content-Type, or form-urlencoded when none was set.
        String type = headers.containsKey("Content-Type") ? headers.get("Content-Type")
                : "application/x-www-form-urlencoded";
        // GET and HEAD never carry a body, because OkHttp rejects a body for those methods.
        boolean hasBody = body != null && !"GET".equals(method) && !"HEAD".equals(method);
        request.method(method, hasBody ? RequestBody.create(MediaType.parse(type), body) : null);
        // Runs synchronously on the JavaScript bridge thread; the response is closed after its
        // body has been read as a string.
        try (Response response = contract.getHttpClient().client.newCall(request.build()).execute()) {
            status = response.code();
            statusText = response.message();
            responseHeaders = response.headers();
            responseText = response.body() == null ? "" : response.body().string();
            return true;
        } catch (IOException | RuntimeException e) {
            AppLog.logger.exception(e);
            return false;
        }
    }

    @JavascriptInterface
    public int getStatus() {
        return status;
    }

    @JavascriptInterface
    public String getStatusText() {
        return statusText;
    }

    @JavascriptInterface
    public String getResponseText() {
        return responseText;
    }

    @JavascriptInterface
    public String getResponseHeader(String name) {
        // OkHttp's lookup is case-insensitive and returns the last value of the name, or null when
        // the header is absent.
        return responseHeaders.get(name);
    }

    @JavascriptInterface
    public String getAllResponseHeaders() {
        // Each header gets its own CRLF-ended line in received order, so a repeated name appears
        // more than once.
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < responseHeaders.size(); i++) {
            all.append(responseHeaders.name(i)).append(": ").append(responseHeaders.value(i)).append("\r\n");
        }
        return all.toString();
    }
}
