package unnamed;

import android.view.KeyEvent;

/**
 * Swallows DPAD_CENTER (23), ENTER (66) and NUMPAD_ENTER (160) events unless they form a fresh
 * press made after openingDownTime; other keys always pass.
 */
public final class MyMagicRemoteGate {
    private final long openingDownTime;
    private long acceptedDownTime = -1;
    private int acceptedKey = -1;

    public MyMagicRemoteGate(long openingDownTime) {
        this.openingDownTime = openingDownTime;
    }

    // True means the confirm key event is swallowed. Only a fresh press made after
    // the opening one, and its matching release, are let through.
    public boolean consume(int action, int keyCode, long downTime, int repeatCount) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) return false;
        if (action == KeyEvent.ACTION_DOWN) {
            // A repeat count above zero means the key was already held, so held presses never
            // become the accepted press.
            if (repeatCount == 0 && downTime > openingDownTime) {
                acceptedDownTime = downTime;
                acceptedKey = keyCode;
                return false;
            }
            return true;
        }
        // The release must match the accepted press by down time and key, then the pair is cleared
        // so a later stray release is swallowed.
        if (action == KeyEvent.ACTION_UP && downTime == acceptedDownTime && keyCode == acceptedKey) {
            acceptedDownTime = -1;
            acceptedKey = -1;
            return false;
        }
        return true;
    }
}
