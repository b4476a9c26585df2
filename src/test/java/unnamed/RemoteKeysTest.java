/*
 * Exercises the path from a remote key to the portal page. Key events reaching StbWebView are
 * looked up in the key map database and turned into a command name. That command is evaluated on
 * the page as a key-event script, which the tests read back as the last evaluated JavaScript. The
 * tests also cover the long-press OK panel, its keypad that waits for a portal answer through the
 * evaluation callback, the key lock preference, user keys overriding default ones for short and
 * long presses, and the command table. Each test builds a fresh activity, so preferences are
 * written before start and database keys right after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.mvas.stbemu.activities.AppSettings;
import com.mvas.stbemu.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mymagic.stb.tv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class RemoteKeysTest {

    /**
     * Key deliveries are checked through this string because the page's script never runs; it is
     * null until something has been evaluated.
     */
    private static String evaluated(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Records the call instead of showing the menu, so the test can see that the menu key reached
     * showMenu while the activity's real options menu stays usable.
     */
    public static class MenuSpy extends MainActivity {
        boolean menuShown;

        @Override
        public void showMenu() {
            menuShown = true;
        }
    }

    @Test
    public void remoteKeyReachesPortalThroughKeyMapAndMenuKeyOpensMenu() {
        // Built directly because TestScreens.start always builds the plain MainActivity, not this
        // subclass.
        MenuSpy activity = Robolectric.buildActivity(MenuSpy.class).setup().get();

        // The view's key callback is called directly, as the shadow web view does not dispatch
        // keys; the arguments are down time 5, no repeat and no extra flags.
        activity.webView.onKeyDown(KeyEvent.KEYCODE_PROG_RED,
                TestScreens.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED, 5, 0, 0));
        // Passing the script as the failure message shows what was actually evaluated when the key
        // code differs.
        assertTrue(evaluated(activity), evaluated(activity).contains("keyCode:112,which:112"));

        activity.webView.onKeyUp(KeyEvent.KEYCODE_MENU,
                TestScreens.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 6, 0, 0));
        // The menu key is delivered on key up, and the looper is idled so that any work it posted
        // to the main thread has run before menuShown is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.menuShown);
        // Choosing the settings item must start AppSettings, which confirms that the options menu
        // is still wired to the real activity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        assertEquals(AppSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remotePanelSendsCommandsAndOpensSettings() {
        MainActivity activity = TestScreens.start();
        // openRemote long-presses OK and returns the panel; a null result would mean the long
        // press opened nothing.
        assertNotNull(TestScreens.openRemote(activity));
        TestScreens.click("Синяя");
        // The blue entry reaches the page as keyCode 115.
        assertTrue(evaluated(activity).contains("keyCode:115"));

        // The panel is opened again before each command, so every click searches a freshly shown
        // latest dialog.
        TestScreens.openRemote(activity);
        TestScreens.click("INFO / Подробнее");
        // The info entry carries altKey true, showing that modifiers travel with a command from
        // the panel.
        assertTrue(evaluated(activity).contains("keyCode:89,which:89,charCode:0,altKey:true"));

        TestScreens.openRemote(activity);
        TestScreens.click("Настройки");
        assertEquals(AppSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestScreens.openRemote(activity);
        TestScreens.click("Обновление приложения");
        // The update entry is checked only by the toast it shows.
        assertTrue(ShadowToast.showedToast("Проверяем обновления…"));
    }

    @Test
    public void keypadTypesDigitsAndReportsThePortalAnswer() {
        MainActivity activity = TestScreens.start();
        TestScreens.openRemote(activity);
        TestScreens.click("Цифры / PIN");
        // Opening the keypad asks the portal whether a PIN is wanted; answering the pending
        // callback with pin false makes the keypad show typed digits in the clear.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"pin\":false}");
        TestScreens.click("4");
        TestScreens.click("2");
        // Two clicks echo as the plain text "42" in the dialog.
        assertNotNull(TestScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "42"));
        TestScreens.click("Ввести");
        // Submitting evaluates exactly the script that MyMagicRemoteScripts.digits builds for the
        // typed digits and the pin flag.
        assertEquals(MyMagicRemoteScripts.digits("42", false), evaluated(activity));
        // An "expired" answer from the page becomes a toast asking the user to reopen the input
        // and try again.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"expired\"");
        assertEquals("Откройте окно ввода и повторите", ShadowToast.getTextOfLatestToast());

        TestScreens.openRemote(activity);
        TestScreens.click("Цифры / PIN");
        // With pin true, the keypad masks each digit as a dot, separated by two spaces.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"pin\":true}");
        for (String digit : new String[]{"1", "2", "3"}) {
            TestScreens.click(digit);
        }
        assertNotNull(TestScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "●  ●  ●"));
        TestScreens.click("Ввести");
        // Three digits are refused for a PIN with a toast asking for four.
        assertEquals("Введите четыре цифры PIN", ShadowToast.getTextOfLatestToast());
        // The fourth digit is appended to the three already typed, so the input survives the
        // refused submit and the script carries "1234".
        TestScreens.click("4");
        TestScreens.click("Ввести");
        assertEquals(MyMagicRemoteScripts.digits("1234", true), evaluated(activity));
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"rejected\"");
        // A "rejected" answer becomes the wrong-PIN toast.
        assertEquals("Неверный PIN. Попробуйте ещё раз", ShadowToast.getTextOfLatestToast());

        TestScreens.openRemote(activity);
        TestScreens.click("Цифры / PIN");
        // Here the pin query is never answered; within 1500 ms of looper time the keypad gives up
        // with a not-ready toast instead of waiting forever.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Портал ещё не готов. Попробуйте снова", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyLockSwallowsPlainKeysAndUnmappedKeysPassOn() {
        // key_lock is stored as the string "1" and is written before start so the view picks it
        // up.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("key_lock", "1").commit();
        StbWebView view = TestScreens.start().webView;
        KeyEvent plain = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // A KeyEvent built with the two-argument constructor has no system flag, and the lock
        // consumes it by returning true.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, plain));
        // Clearing keyLock on the live view turns the lock off for later events without restarting
        // the activity.
        view.keyLock = 0;
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, plain));
        // With the lock off, A has no mapping, so both the plain and the system-flagged event
        // return false and are left to the framework.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A,
                TestScreens.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1, 0, 0)));
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_PROG_RED,
                TestScreens.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED, 1, 0, 0)));
        // Nothing was evaluated during the whole test: the locked A, the unmapped A and the red
        // key's key up all stayed away from the page, even though key up returns true.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void keyMapPrefersUserKeysAndSeparatesLongPress() {
        TestScreens.start();
        // Cast to DatabaseImpl to reach findKey, loadAll and save on the database the activity
        // uses.
        DatabaseImpl database = (DatabaseImpl) Injector.component.databaseProvider.get();
        assertEquals("BTN_OK", database.findKey(KeyEvent.KEYCODE_DPAD_CENTER, false).getAction());
        // By default, short-press OK is BTN_OK and OK has no long-press binding.
        assertNull(database.findKey(KeyEvent.KEYCODE_DPAD_CENTER, true));
        // Keys belong to a remote control, and the first one stored is used as the owner of the
        // new keys.
        Long remote = database.loadAll(RemoteControl.class).get(0).getId();
        database.save(new RcKey(remote, KeyEvent.KEYCODE_DPAD_CENTER, "BTN_INFO", true, false));
        database.save(new RcKey(remote, KeyEvent.KEYCODE_PROG_RED, "BTN_MENU", false, false));
        // After the saves, the long-press lookup for OK returns the user's BTN_INFO, and the
        // short-press red lookup returns BTN_MENU instead of its default.
        assertEquals("BTN_INFO", database.findKey(KeyEvent.KEYCODE_DPAD_CENTER, true).getAction());
        assertEquals("BTN_MENU", database.findKey(KeyEvent.KEYCODE_PROG_RED, false).getAction());
    }

    @Test
    public void keyMappedForLongPressOnlyReachesThePortalOnItsLongPress() {
        StbWebView view = TestScreens.start().webView;
        DatabaseImpl database = (DatabaseImpl) Injector.component.databaseProvider.get();
        Long remote = database.loadAll(RemoteControl.class).get(0).getId();
        // Bookmark is bound only as a long-press key, as the previous test shows for OK.
        database.save(new RcKey(remote, KeyEvent.KEYCODE_BOOKMARK, "BTN_GREEN", true, false));
        // One DispatcherState shared by both dispatches lets the framework track the first down
        // and treat the later FLAG_LONG_PRESS repeat as a long press of that same key.
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        assertTrue(TestScreens.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BOOKMARK, 7, 0, 0).dispatch(view, state, view));
        // The first down is claimed, which is what starts tracking, but it sends nothing because
        // bookmark has no short-press binding.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        assertTrue(TestScreens.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BOOKMARK, 7, 1, KeyEvent.FLAG_LONG_PRESS)
                .dispatch(view, state, view));
        // The long-press repeat reaches onKeyLongPress, which sends BTN_GREEN as keyCode 113.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("keyCode:113,"));
    }

    @Test
    public void commandTableSetsModifiersAndIgnoresUnknownNames() {
        StbWebView view = TestScreens.start().webView;
        // The view's input handler is the CommandReceiver that turns command names into key
        // scripts for the page.
        CommandReceiver receiver = (CommandReceiver) view.getInputHandler();
        receiver.sendCommand("BTN_CHANNEL_DOWN");
        // Channel down is sent as keyCode 9 with shiftKey set, so the table fixes modifiers per
        // command.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("keyCode:9,which:9,charCode:0,altKey:false,shiftKey:true"));
        receiver.sendCommand("BTN_7");
        // BTN_7 is sent as keyCode 55.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("keyCode:55"));
        receiver.sendCommand("BTN_NOTHING");
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("keyCode:55"));
        // The unknown name sends nothing, so the BTN_7 script remains the last one, and no error
        // dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
