/*
 * Prepares the OkHttp settings the page's requests share: one network timeout, a disk cache under
 * the storage cache directory, and a cookie jar backed by Android's CookieManager, so cookies set
 * through either OkHttp or the web view are seen by both. It returns a builder, not a client, so
 * callers can still add interceptors before HttpClient builds it.
 */
package unnamed;

import android.content.Context;
import android.webkit.CookieManager;

import com.annimon.stream.function.Consumer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class HttpClientFactory {

    /**
     * A client with the network's timeouts, a cache in the storage directory and the web view's
     * cookies, so requests made for the page carry the portal's session.
     */
    public static HttpClient.Builder builder(Context context, NetworkProvider network,
                                             StorageProvider storage, Consumer<URI> pageLoader) {
        // One value bounds both connecting and each read; the "30" default gives 30 seconds for
        // each.
        int timeout = network.getTimeoutSeconds();
        OkHttpClient.Builder okHttp = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .cache(new Cache(storage.getCacheDir(), 10L * 1024 * 1024))
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        for (Cookie cookie : cookies) {
                            // Each cookie is stored in its Set-Cookie form under the request URL.
                            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = new ArrayList<>();
                        String header = CookieManager.getInstance().getCookie(url.toString());
                        if (header != null) {
                            // CookieManager returns one header such as "sid=abc; lang=en". Each
                            // trimmed part is parsed against the URL, and parts Cookie.parse
                            // rejects are skipped. With no cookies the list is empty.
                            for (String part : header.split(";")) {
                                Cookie cookie = Cookie.parse(url, part.trim());
                                if (cookie != null) {
                                    cookies.add(cookie);
                                }
                            }
                        }
                        return cookies;
                    }
                });
        return new HttpClient.Builder(okHttp, pageLoader);
    }
}
