package unnamed;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote keys go through the stored key map to named commands; a named command reaches the portal
 * page as the key event a set-top-box portal expects.
 */
public class CommandReceiver implements InputHandler {

    /**
     * Command name to {keyCode, modifiers}: 1 alt, 2 shift.
     */
    public static final Map<String, int[]> COMMANDS = new HashMap<>();

    static {
        String[] names = {"BTN_OK", "BTN_EXIT", "BTN_UP", "BTN_DOWN", "BTN_LEFT", "BTN_RIGHT",
                "BTN_RED", "BTN_GREEN", "BTN_YELLOW", "BTN_BLUE", "BTN_MENU", "BTN_INFO",
                "BTN_VIDEO_PLAY_PAUSE", "BTN_STOP", "BTN_REWIND", "BTN_FORWARD",
                "BTN_CHANNEL_UP", "BTN_CHANNEL_DOWN", "BTN_VOLUME_UP", "BTN_VOLUME_DOWN", "BTN_MUTE"};
        int[][] keys = {{13, 0}, {27, 0}, {38, 0}, {40, 0}, {37, 0}, {39, 0},
                {112, 0}, {113, 0}, {114, 0}, {115, 0}, {122, 0}, {89, 1},
                {82, 0}, {83, 0}, {66, 0}, {70, 0},
                {9, 0}, {9, 2}, {107, 0}, {109, 0}, {192, 0}};
        for (int i = 0; i < names.length; i++) {
            COMMANDS.put(names[i], keys[i]);
        }
        for (int digit = 0; digit <= 9; digit++) {
            COMMANDS.put("BTN_" + digit, new int[]{48 + digit, 0});
        }
    }

    public final StbWebView view;
    public DatabaseImpl database;

    public CommandReceiver(StbWebView view) {
        this.view = view;
    }

    public void start() {
        database = (DatabaseImpl) Injector.component.databaseProvider.get();
    }

    /**
     * Sends the command the key map gives the key (its long-press entry for ACTION_MULTIPLE); a
     * key the map holds for long press only is taken on its press and release, so that its long press comes.
     * A mapped key's release is consumed. False for keys the map does not hold.
     */
    public boolean handleKey(int keyCode, KeyEvent event, int action) {
        RcKey key = database.findKey(keyCode, action == KeyEvent.ACTION_MULTIPLE);
        if (key == null) {
            return action != KeyEvent.ACTION_MULTIPLE && database.findKey(keyCode, true) != null;
        }
        if (action != KeyEvent.ACTION_UP) {
            sendCommand(key.getAction());
        }
        return true;
    }

    public void sendCommand(String name) {
        int[] key = COMMANDS.get(name);
        if (key == null) {
            AppLog.logger.w("Unknown command %s", name);
            return;
        }
        view.runJavascript(script(key[0], (key[1] & 1) != 0, (key[1] & 2) != 0));
    }

    /**
     * A keydown and a keyup on the focused element, with keyCode, which and the modifiers set.
     */
    public static String script(int code, boolean alt, boolean shift) {
        return "(function(){var t=document.activeElement||document.body;"
                + "['keydown','keyup'].forEach(function(n){var e=document.createEvent('Events');"
                + "e.initEvent(n,true,true);var v={keyCode:" + code + ",which:" + code
                + ",charCode:0,altKey:" + alt + ",shiftKey:" + shift + ",ctrlKey:false};"
                + "for(var k in v){try{Object.defineProperty(e,k,{value:v[k]});}catch(_){e[k]=v[k];}}"
                + "t.dispatchEvent(e);});})();";
    }
}
