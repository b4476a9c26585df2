/*
 * Helpers shared by the tests to start the main activity and build remote-style key events. They
 * also open the remote panel and find or click labelled views in the latest dialog. Each action
 * idles the main looper so that the work it posted has run before the test checks the result.
 */
package unnamed;

import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mvas.stbemu.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app and finds what it shows, as a user would reach it.
 */
public final class TestScreens {

    public static MainActivity start() {
        // setup takes the activity through its start-up callbacks, so it is ready to receive keys;
        // each call builds a new activity.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static KeyEvent key(int action, int code, long downTime, int repeat, int flags) {
        // The event time is downTime plus repeat, and FLAG_FROM_SYSTEM is always added to the
        // given flags; for example key(ACTION_DOWN, KEYCODE_DPAD_CENTER, 100, 1, FLAG_LONG_PRESS)
        // gives down time 100, event time 101 and repeat 1.
        return new KeyEvent(downTime, downTime + repeat, action, code, repeat, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM | flags);
    }

    /**
     * Robolectric's web view neither takes focus nor dispatches keys, so the framework's key
     * callbacks are called as it would call them. Holds OK on the remote until the long press opens the remote panel, and returns the panel.
     */
    public static Dialog openRemote(MainActivity activity) {
        // Both events share down time 100, and the second has repeat 1 and FLAG_LONG_PRESS, so it
        // reads as the long-press repeat of the first.
        activity.webView.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 100, 0, 0));
        activity.webView.onKeyLongPress(KeyEvent.KEYCODE_DPAD_CENTER,
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 100, 1, KeyEvent.FLAG_LONG_PRESS));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the button with this label in the latest dialog and lets the app act on it.
     */
    public static void click(String label) {
        TextView button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        // Fails with the missing label instead of a NullPointerException from performClick.
        if (button == null) {
            throw new AssertionError("No button " + label);
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the main looper run until the condition holds, for work that other threads finish.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds; sleeping lets other threads progress, and
        // idling runs whatever they posted to the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the last round, so a result that lands during
        // the final sleep still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    public static TextView find(View view, String label) {
        // Depth-first search for the first TextView whose whole text equals the label; buttons
        // match because they are TextViews, and null means no match anywhere below the view.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
