/*
 * Base for page plugins: it keeps the WebViewContract, takes its Context from the contract's
 * activity, and gives start and stop empty bodies for subclasses to override.
 */
package unnamed;

import android.content.Context;

public abstract class JavascriptBridgeBase implements JsPlugin {

    public final WebViewContract contract;

    public JavascriptBridgeBase(WebViewContract contract) {
        this.contract = contract;
    }

    public Context getContext() {
        return contract.getActivity();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
