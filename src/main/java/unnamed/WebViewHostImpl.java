/*
 * Keeps the web view only through a weak reference, so holding this host does not keep the view
 * alive; getWebView gives an empty Optional once the view has been collected.
 */
package unnamed;

import com.annimon.stream.Optional;

import java.lang.ref.WeakReference;

public final class WebViewHostImpl implements WebViewHost {

    private final WeakReference<StbWebView> webView;

    public WebViewHostImpl(StbWebView webView) {
        this.webView = new WeakReference<>(webView);
    }

    public Optional<StbWebView> getWebView() {
        return Optional.ofNullable(webView.get());
    }
}
