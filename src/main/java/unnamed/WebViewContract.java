/*
 * Contract of the portal web view, in several groups: viewport, offset and size layout; chroma key
 * and alpha color; proxy setup with or without an exclusion list; running JavaScript and firing
 * events; loading URIs; and access to its HTTP client, input handler, firmware, engine state,
 * activity and component. In the shown code, XmlHttpRequest uses only getBaseUri and
 * getHttpClient.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import java.net.URI;

/**
 * What the JavaScript plugins and bridges may ask of the portal's web view.
 */
public interface WebViewContract {

    void updateViewport();

    Uri getBaseUri();

    int getChromaKey();

    HttpClient getHttpClient();

    InputHandler getInputHandler();

    int getWebViewId();

    void setAlphaColor(int color);

    void setEnableChromaKey(boolean enabled);

    void setChromaKey(int key, int mask);

    void loadUri(URI src, boolean external);

    ComponentHolder getComponent();

    Activity getActivity();

    EngineState getEngineState();

    void setProxyEnabled(boolean enable);

    void setProxy(String host, int port);

    void setProxyWithExclusions(String host, int port, String exclusionList);

    void runJavascript(String expression);

    void setViewOffset(int offsetX, int offsetY);

    FirmwareObject getFirmware();

    void fireJsEvent(String eventName);

    void resizeTo2(int width, int height);

    void detach();

    void showKeyboard(boolean onOff);
}
