/*
 * JavaScript bridge that lets page scripts create native requests and read two switches. The
 * script source is read from a raw resource once and cached in a static field that all instances
 * share, like both switches.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import mymagic.stb.tv.R;

public final class XmlHttpRequestBridge extends JavascriptBridgeBase {
	
	public static String javascriptSource;
	public static boolean blockChannels = true;
	public static boolean convertAjaxResponse = true;
	
	public static void setConvertAjaxResponse(boolean convertAjaxResponse) {
		XmlHttpRequestBridge.convertAjaxResponse = convertAjaxResponse;
	}
	
	public XmlHttpRequestBridge(WebViewContract contract) {
		super(contract);
		if (javascriptSource == null) {
			// The javascript: prefix lets the text be run as a URL in the web view.
			javascriptSource = "javascript: " + RawResources.readText(getContext(), R.raw.xmlhttprequest);
		}
	}
	
	@JavascriptInterface
	public XmlHttpRequest createRequest(String method, String url) {
		try {
			// Any failure while building the request is logged, and null goes back to the script.
			return new XmlHttpRequest(contract, method, url);
		} catch (Exception e) {
			AppLog.logger.exception(e);
			return null;
		}
	}
	
	@JavascriptInterface
	public boolean doBlockChannels() {
		return blockChannels;
	}
	
	@JavascriptInterface
	public boolean convertAjaxXmlResponse() {
		return convertAjaxResponse;
	}
	
}
