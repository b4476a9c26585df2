/*
 * Passes every input call through to the target connection and keeps the StbWebView it belongs to;
 * mutable says whether setTarget may later swap the target.
 */
package unnamed;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * The web view's input connection on devices that need their own wrapper of it.
 */
public final class KeyInputConnection extends InputConnectionWrapper {

    public final StbWebView view;

    public KeyInputConnection(StbWebView view, InputConnection target, boolean mutable) {
        super(target, mutable);
        this.view = view;
    }
}
