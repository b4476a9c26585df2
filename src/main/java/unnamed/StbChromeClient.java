/*
 * Chrome client that writes the page's console output to the app log as source, line and text, and
 * returns true so each message counts as handled. The view, component and storage it is given are
 * kept, but onConsoleMessage does not use them.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class StbChromeClient extends WebChromeClient {

    public final StbWebView view;
    public final ComponentHolder component;
    public final StorageProvider storage;

    public StbChromeClient(StbWebView view, ComponentHolder component, StorageProvider storage) {
        this.view = view;
        this.component = component;
        this.storage = storage;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        AppLog.logger.w("%s:%d %s", message.sourceId(), message.lineNumber(), message.message());
        return true;
    }
}
