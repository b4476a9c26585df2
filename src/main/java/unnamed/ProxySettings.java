/*
 * Writes the same proxy host and port into both the http and https system properties, or removes
 * them when proxy is null, and handles the exclusion list the same way.
 */
package unnamed;

import android.webkit.WebView;

/**
 * Points the process's HTTP proxy, which the web view and the HTTP clients use, at a proxy server,
 * or clears it.
 */
public final class ProxySettings {

    public static void apply(WebView view, ProxyServer proxy, String exclusionList) {
        for (String scheme : new String[]{"http", "https"}) {
            if (proxy == null) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            } else {
                System.setProperty(scheme + ".proxyHost", proxy.host);
                System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.port));
            }
        }
        // Exclusions are cleared whenever there is no proxy, even if a list was given.
        if (proxy == null || exclusionList == null) {
            System.clearProperty("http.nonProxyHosts");
        } else {
            // Comma-separated exclusions become the pipe-separated form the property uses, so
            // "localhost,*.lan" gives "localhost|*.lan".
            System.setProperty("http.nonProxyHosts", exclusionList.replace(",", "|"));
        }
    }
}
