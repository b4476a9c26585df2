/*
 * Builds a floating remote-control dialog over the portal web view and turns button presses into
 * key commands, scripts or further panels. Each panel (main remote, digit or PIN keypad, audio
 * tracks) is a new instance. In each one, begin starts a dialog and clears the focus grid, row
 * adds buttons whose tags hold action codes, and finish wires arrow-key focus, then sizes and
 * shows the window. A click stores its action in pending and dismisses the dialog, and onDismiss
 * posts run, which acts only once the dialog is gone and the activity is still alive. Yellow and
 * the keypad button first query portal state through StateRequest, which falls back after a
 * timeout.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mvas.stbemu.activities.MainActivity;
import com.mvas.stbemu.gui.menu.AudioLanguageActionProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Popup remote control panel shown over the portal: colour buttons, playback,
 * info, a numeric / PIN keypad, audio track selection, update and settings.
 */
public final class MyMagicRemote
        implements DialogInterface.OnKeyListener, DialogInterface.OnDismissListener,
        View.OnClickListener, Runnable {

    /**
     * Panel palette as ARGB: dialog background, idle tile, outline, accent and two text shades.
     */
    private static final int INK = 0xFF101C2C;
    private static final int TILE = 0xFF203047;
    private static final int LINE = 0xFF3A5068;
    private static final int ACCENT = 0xFF7DE2BE;
    private static final int WHITE = 0xFFF2F6FC;
    private static final int MUTED = 0xFFA9BBCF;

    /**
     * Action codes kept in button tags. Codes 0 to 5 index COMMANDS, 100 to 109 are keypad digits
     * and 1000 upward are audio tracks, so none of these constants may fall into those ranges.
     */
    private static final int RETURN = 23;
    private static final int INFO = 7;
    private static final int NUMBERS = 6;
    private static final int UPDATE = 24;
    private static final int SETTINGS = 8;
    private static final int CLOSE = 9;
    private static final int SUBMIT = 20;
    private static final int DELETE = 21;
    private static final int CLEAR = 22;

    /**
     * Indexed by action code, so 0 to 3 are the colour buttons, 4 is the menu and 5 (NUMBERS - 1)
     * is play/pause.
     */
    private static final String[] COMMANDS = {
            "BTN_RED", "BTN_GREEN", "BTN_YELLOW", "BTN_BLUE",
            "BTN_MENU", "BTN_VIDEO_PLAY_PAUSE"
    };

    private final StbWebView view;
    private final MainActivity activity;
    private final MyMagicRemoteGate gate;
    /**
     * Digits typed on the keypad, per instance; because every panel is a new instance, a keypad
     * always starts from this buffer's initial state.
     */
    private final MyMagicPinBuffer digits = new MyMagicPinBuffer();
    /**
     * Read once so every layout choice in this panel uses the same touch or remote-key style.
     */
    private final boolean touch;

    private Dialog dialog;
    private LinearLayout content;
    private TextView display;
    private SubMenu audioMenu;
    private MenuItem audioSelection;
    /**
     * Set by the first onDismiss so a second dismissal or a late click is ignored.
     */
    private boolean dismissed;
    private boolean pinMode;
    /**
     * Action to run after the dialog closes; -1 means none, for example when the dialog is
     * dismissed by Back or a tap outside.
     */
    private int pending = -1;
    /**
     * Digits taken at submit time and held until run sends them, because the buffer is cleared on
     * dismiss.
     */
    private String queuedDigits;

    private MyMagicRemote(StbWebView view, long sourceDownTime) {
        this.view = view;
        this.activity = view.activity;
        // The gate gets the down time of the key press that opened the panel; follow-up panels
        // pass the current uptime and touch passes 0.
        this.gate = new MyMagicRemoteGate(sourceDownTime);
        this.touch = MyMagicTouch.enabled(activity);
    }

    public static void show(StbWebView view, KeyEvent source) {
        // Nothing is built for a missing or finishing activity, since a dialog needs a live
        // window.
        if (view.activity == null || view.activity.isFinishing()) return;
        new MyMagicRemote(view, source.getDownTime()).remote();
    }

    public static void showTouch(StbWebView view) {
        if (view.activity == null || view.activity.isFinishing()) return;
        // Touch has no originating key press to gate.
        new MyMagicRemote(view, 0L).remote();
    }

    /**
     * A null window token means the web view is no longer attached, so posting results or dialogs
     * would fail.
     */
    private boolean alive() {
        return !activity.isFinishing() && view.getWindowToken() != null;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest; for example 12 at
     * density 1.5 gives 18.
     */
    private int dp(float value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private GradientDrawable background(int fill, int stroke) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(dp(12));
        shape.setStroke(dp(2), stroke);
        return shape;
    }

    private TextView text(String value, int sp, int color) {
        TextView label = new TextView(activity);
        label.setText(value);
        label.setTextSize(sp);
        label.setTextColor(color);
        return label;
    }

    private void begin(String title, String hint) {
        // Rows feed the focus grid in finish, so they are reset for every new dialog.
        rows.clear();
        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(this);
        dialog.setOnDismissListener(this);
        // A tap outside closes without setting pending, so no action runs.
        dialog.setCanceledOnTouchOutside(true);

        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(touch ? 12 : 20), dp(touch ? 10 : 16),
                dp(touch ? 12 : 20), dp(touch ? 10 : 16));
        content.setBackground(background(INK, LINE));

        TextView badge = text("MYMAGIC TV  /  ПУЛЬТ", 12, ACCENT);
        badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        content.addView(badge);

        TextView heading = text(title, touch ? 20 : 24, WHITE);
        heading.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        heading.setPadding(0, dp(4), 0, dp(3));
        content.addView(heading);

        TextView instructions = text(hint, 13, MUTED);
        instructions.setPadding(0, 0, 0, dp(12));
        content.addView(instructions);
    }

    /**
     * Adds one horizontal row of equal-width buttons and records it as one row of the focus grid.
     * Fills, when given, colour each button by index; null gives accent-coloured tiles.
     */
    private void row(String[] labels, int[] actions, int[] fills) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList<TextView> controls = new ArrayList<TextView>();
        for (int i = 0; i < labels.length; i++) {
            // Four-button rows and touch layouts use a smaller font so the labels fit.
            final TextView control = text(labels[i], touch || labels.length == 4 ? 15 : 17, WHITE);
            control.setId(View.generateViewId());
            control.setGravity(Gravity.CENTER);
            control.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            control.setPadding(dp(6), dp(5), dp(6), dp(5));
            control.setFocusable(true);
            control.setClickable(true);
            control.setTag(actions[i]);
            control.setOnClickListener(this);

            int fill = fills == null ? ACCENT : fills[i];
            StateListDrawable design = new StateListDrawable();
            GradientDrawable focused = background(fill, Color.WHITE);
            // Pressed and focused tiles get a white frame.
            focused.setStroke(dp(3), Color.WHITE);
            design.addState(new int[] { android.R.attr.state_pressed }, focused);
            GradientDrawable selected = background(fill, Color.WHITE);
            selected.setStroke(dp(3), Color.WHITE);
            design.addState(new int[] { android.R.attr.state_focused }, selected);
            // Idle tiles share the dark fill; colour buttons keep their colour only as the
            // outline.
            design.addState(new int[] {}, background(TILE, fills == null ? TILE : fill));
            control.setBackground(design);
            // Red and blue (actions 0 and 3) get white text when highlighted; other highlighted
            // tiles get dark text.
            int onColor = fills != null && (actions[i] == 0 || actions[i] == 3)
                    ? Color.WHITE : INK;
            control.setTextColor(new ColorStateList(
                    new int[][] {
                            new int[] { android.R.attr.state_pressed },
                            new int[] { android.R.attr.state_focused },
                            new int[] {}
                    },
                    new int[] { onColor, onColor, WHITE }));
            if (touch) control.setMinHeight(dp(48));

            // Zero width with weight 1 splits the row evenly; remote-key layouts fix the height at
            // 48dp.
            LinearLayout.LayoutParams place = new LinearLayout.LayoutParams(0,
                    touch ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(48), 1);
            // Inner edges get 5dp on each side, so neighbours are 10dp apart, with no margin on
            // the outer edges and 9dp below the row.
            place.setMargins(i == 0 ? 0 : dp(5), 0, i == labels.length - 1 ? 0 : dp(5), dp(9));
            row.addView(control, place);
            controls.add(control);
        }
        content.addView(row);
        rows.add(controls);
    }

    private final ArrayList<ArrayList<TextView>> rows = new ArrayList<ArrayList<TextView>>();

    private void single(String label, int action) {
        row(new String[] { label }, new int[] { action }, null);
    }

    /**
     * Links each button to its neighbours for D-pad navigation, clamping at edges. Moving down
     * from column 3 of a four-button row into a one-button row uses min(3, 0) = 0. It then shows
     * the dialog, sizes it and focuses the start button, so startRow and startColumn must exist in
     * rows.
     */
    private void finish(int startRow, int startColumn) {
        for (int y = 0; y < rows.size(); y++) {
            ArrayList<TextView> row = rows.get(y);
            for (int x = 0; x < row.size(); x++) {
                TextView control = row.get(x);
                ArrayList<TextView> above = rows.get(Math.max(0, y - 1));
                ArrayList<TextView> below = rows.get(Math.min(rows.size() - 1, y + 1));
                control.setNextFocusLeftId(row.get(Math.max(0, x - 1)).getId());
                control.setNextFocusRightId(row.get(Math.min(row.size() - 1, x + 1)).getId());
                control.setNextFocusUpId(above.get(Math.min(x, above.size() - 1)).getId());
                control.setNextFocusDownId(below.get(Math.min(x, below.size() - 1)).getId());
            }
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(false);
        if (touch) {
            scroll.setVerticalScrollBarEnabled(true);
            scroll.setScrollbarFadingEnabled(false);
        }
        scroll.setBackgroundColor(Color.TRANSPARENT);
        scroll.setFocusable(false);
        scroll.addView(content);
        dialog.setContentView(scroll);
        // Window attributes are changed after show, once the window is set up.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams position = window.getAttributes();
        position.dimAmount = 0.32f;
        // Touch panels are centred; remote-key panels sit 24dp in from the right edge, vertically
        // centred.
        position.gravity = touch ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        position.x = touch ? 0 : dp(24);
        window.setAttributes(position);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        // Touch prefers the visible frame, which excludes the system bars, and falls back to the
        // full display when that frame is empty.
        int widthLimit = touch && visible.width() > 0 ? visible.width() : metrics.widthPixels;
        int heightLimit = touch && visible.height() > 0 ? visible.height() : metrics.heightPixels;
        // For example, touch at density 2 on a 720px-wide frame gives min(880, 720 - 32) = 688px.
        int width = Math.min(dp(touch ? 440 : 390), widthLimit - dp(touch ? 16 : 40));
        // Content is measured at the final width with unbounded height, and the window is capped
        // at the screen height minus a margin; taller content scrolls.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.setLayout(width, Math.min(content.getMeasuredHeight(),
                heightLimit - dp(touch ? 16 : 36)));
        // Copies the web view's system UI flags so opening the dialog does not change the state of
        // the system bars.
        window.getDecorView().setSystemUiVisibility(view.getSystemUiVisibility());
        rows.get(startRow).get(startColumn).requestFocus();
    }

    private void remote() {
        // The hint depends on input style: touch asks for a tap, remote keys explain arrows, OK
        // and Back.
        begin("Всё под рукой", MyMagicTouch.enabled(activity)
                ? "Нажмите нужную кнопку" : "Стрелки — выбор · OK — нажать · Назад — закрыть");
        if (touch) {
            // Touch shows the four colour buttons as two rows of two; otherwise they share one
            // row.
            row(new String[] { "Красная", "Зелёная" }, new int[] { 0, 1 },
                    new int[] { 0xFFD92332, 0xFF21D665 });
            row(new String[] { "Жёлтая", "Синяя" }, new int[] { 2, 3 },
                    new int[] { 0xFFFFD600, 0xFF1664E8 });
        } else {
            row(new String[] { "Красная", "Зелёная", "Жёлтая", "Синяя" },
                    new int[] { 0, 1, 2, 3 },
                    new int[] { 0xFFD92332, 0xFF21D665, 0xFFFFD600, 0xFF1664E8 });
        }
        // NUMBERS - 1 is 5, the play/pause entry of COMMANDS.
        single("Пауза / воспроизведение", NUMBERS - 1);
        row(new String[] { touch ? "INFO" : "INFO / Подробнее", "Цифры / PIN" },
                new int[] { INFO, NUMBERS }, null);
        single("Меню / категории", 4);
        single("Обновление приложения", UPDATE);
        row(new String[] { "Настройки", "Закрыть" }, new int[] { SETTINGS, CLOSE }, null);
        finish(0, 0);
    }

    /**
     * Shows the digit pad; pin selects PIN mode, which changes the texts, the submit check and the
     * script sent in run.
     */
    private void keypad(boolean pin) {
        pinMode = pin;
        begin(pin ? "Введите PIN" : "Цифры",
                pin ? "Наберите код и выберите «Ввести»"
                        : "Для выбора канала · до четырёх цифр");
        // The display is also what tells onKey that this panel accepts hardware digit keys.
        display = text(digits.display(!pin), 26, WHITE);
        display.setGravity(Gravity.CENTER);
        display.setPadding(0, dp(5), 0, dp(12));
        content.addView(display);
        // Digit buttons carry 100 + digit as their action.
        for (int y = 0; y < 3; y++) {
            // Row y holds digits 3y+1 to 3y+3; for y = 2 that is 7, 8, 9 with actions 107 to 109.
            row(new String[] { String.valueOf(y * 3 + 1), String.valueOf(y * 3 + 2),
                    String.valueOf(y * 3 + 3) }, new int[] { y * 3 + 101,
                    y * 3 + 102, y * 3 + 103 }, null);
        }
        // Zero carries action 100.
        row(new String[] { "Стереть", "0", "Очистить" }, new int[] { DELETE, 100, CLEAR }, null);
        row(new String[] { "Ввести", "К пульту" }, new int[] { SUBMIT, RETURN }, null);
        finish(0, 0);
    }

    /**
     * Lists audio tracks as buttons by filling a submenu of a throwaway PopupMenu through
     * AudioLanguageActionProvider. Track i gets action 1000 + i, and focus starts on the checked
     * track.
     */
    private void audio() {
        begin("Язык звука", "Выберите дорожку текущего канала или фильма");
        int checked = 0;
        try {
            PopupMenu popup = new PopupMenu(activity, view);
            Menu menu = popup.getMenu();
            audioMenu = menu.addSubMenu("Audio");
            new AudioLanguageActionProvider(activity).onPrepareSubMenu(audioMenu);
            for (int i = 0; i < audioMenu.size(); i++) {
                MenuItem item = audioMenu.getItem(i);
                String title = String.valueOf(item.getTitle());
                // Blank titles get a one-based fallback name.
                if (title.trim().length() == 0) title = "Дорожка " + (i + 1);
                if (item.isChecked()) { title = "✓  " + title; checked = i; }
                single(title, 1000 + i);
            }
        } catch (RuntimeException failure) {
            // On failure no track can be chosen later, because run needs audioMenu.
            audioMenu = null;
        }
        // begin cleared rows, so an empty list here means no track button was added.
        if (rows.size() == 0) {
            TextView empty = text("Дорожки пока недоступны. Запустите канал и попробуйте ещё раз.",
                    16, MUTED);
            empty.setPadding(0, dp(8), 0, dp(16));
            content.addView(empty);
        }
        single("К пульту", RETURN);
        // Track rows come first, so a track index is also its row index; with no tracks, row 0 is
        // the return button.
        finish(checked, 0);
    }

    @Override
    public boolean onKey(DialogInterface popup, int keyCode, KeyEvent event) {
        // Events claimed by the gate are swallowed before any other handling.
        if (gate.consume(event.getAction(), keyCode, event.getDownTime(), event.getRepeatCount())) {
            return true;
        }
        // Digit keys are handled by the panel only while the keypad is shown.
        if (display != null && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                digits.digit(keyCode - KeyEvent.KEYCODE_0);
                refreshDigits();
            }
            // Other actions are consumed as well so digits never reach the portal.
            return true;
        }
        // Returning false lets the dialog handle arrows, OK and Back itself.
        return false;
    }

    private void refreshDigits() {
        display.setText(digits.display(!pinMode));
    }

    /**
     * Digits and editing act in place; every other action is stored and run after the dialog
     * closes.
     */
    @Override
    public void onClick(View button) {
        if (dismissed) return;
        // Tags are always set to an int in row, so the cast holds for every button.
        final int command = (Integer) button.getTag();
        if (command >= 100 && command <= 109) {
            digits.digit(command - 100);
            refreshDigits();
            return;
        }
        if (command == DELETE) { digits.delete(); refreshDigits(); return; }
        if (command == CLEAR) { digits.clear(); refreshDigits(); return; }
        if (command == SUBMIT) {
            // Submit needs at least one digit, and in PIN mode exactly four.
            if (digits.length() == 0 || pinMode && digits.length() != 4) {
                Toast.makeText(activity, pinMode
                        ? "Введите четыре цифры PIN" : "Сначала введите цифры",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Taken before the dismiss clears the buffer.
            queuedDigits = digits.take();
        }
        // The MenuItem is captured now, while the menu is known to match the button index.
        if (command >= 1000 && audioMenu != null) audioSelection = audioMenu.getItem(command - 1000);
        pending = command;
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface popup) {
        if (dismissed) return;
        dismissed = true;
        // Runs after the digits were queued, so a submitted code still reaches run through
        // queuedDigits.
        digits.clear(); // Closing the pad must not leave a partial private code.
        // Queued digits are dropped if the activity is finishing or the view is detached.
        if (!alive()) { queuedDigits = null; return; }
        view.requestFocus();
        // Posting defers the action until the dismissal has finished and focus is back on the
        // view.
        if (pending >= 0) view.post(this);
    }

    /**
     * Performs the pending action once. Each branch returns, so their order matters: audio codes
     * are tested before the COMMANDS range, and action 2 goes to StateRequest before that range is
     * reached.
     */
    @Override
    public void run() {
        final int action = pending;
        pending = -1;
        if (!alive()) { queuedDigits = null; return; }
        if (action == CLOSE) return;
        if (action == UPDATE) {
            MyMagicUpdates.manual(activity);
            return;
        }
        if (action == SETTINGS) { activity.openSettings(); return; }
        if (action == RETURN) {
            // Opening a new panel builds a new instance, with the gate set to the current uptime.
            MyMagicRemote back = new MyMagicRemote(view, SystemClock.uptimeMillis());
            back.remote();
            return;
        }
        if (action == INFO) { command("BTN_INFO"); return; }
        if (action >= 1000 && audioMenu != null && audioSelection != null) {
            try {
                // A false result from the menu counts as a failed selection.
                if (!audioMenu.performIdentifierAction(audioSelection.getItemId(), 0)) {
                    toast("Не удалось выбрать дорожку");
                }
            } catch (RuntimeException failure) {
                toast("Не удалось выбрать дорожку");
            }
            return;
        }
        if (action == SUBMIT) {
            final String entered = queuedDigits;
            queuedDigits = null;
            // The reply from evaluateJavascript is JSON-encoded, so the compared strings keep
            // their quotes: "rejected" means a wrong PIN, and anything but "ok" means input was
            // not accepted.
            view.evaluateJavascript(MyMagicRemoteScripts.digits(entered, pinMode),
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            if (!alive()) return;
                            if ("\"rejected\"".equals(result)) {
                                toast("Неверный PIN. Попробуйте ещё раз");
                            } else if (!"\"ok\"".equals(result)) {
                                toast("Откройте окно ввода и повторите");
                            }
                        }
                    });
            return;
        }
        // Keypad and yellow both need portal state before acting.
        if (action == NUMBERS || action == 2) {
            new StateRequest(action).start(); // Queries the portal state first.
            return;
        }
        // Covers red, green, blue, menu and play/pause; yellow never gets here.
        if (action >= 0 && action < COMMANDS.length) command(COMMANDS[action]);
    }

    private void command(String name) { command(view, name); }

    /*
     * Sends a named key command through the view's input handler when that
     * handler accepts commands.
     */
    public static void command(StbWebView view, String name) {
        // Other input handlers ignore the command silently.
        InputHandler input = view.getInputHandler();
        if (input instanceof CommandReceiver) {
            ((CommandReceiver) input).sendCommand(name);
        }
    }
    private void toast(String value) {
        Toast.makeText(activity, value, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads portal state by script with a 1.5-second timeout. The done flag makes only the first
     * of the reply and the timeout act. Keypad requests open the keypad in PIN mode when the
     * parental lock is active. Yellow opens the audio panel only in full-screen playback with no
     * PIN or modal dialog, and otherwise sends the yellow key.
     */
    private final class StateRequest implements ValueCallback<String>, Runnable {
        private final int action;
        private boolean done;

        StateRequest(int action) { this.action = action; }

        void start() {
            // The timeout is posted before the script so a reply that never comes still ends in
            // fallback.
            view.postDelayed(this, 1500L);
            view.evaluateJavascript(
                    "(function () {\n" +
                    "    var pin = typeof parentLockBox !== 'undefined' && parentLockBox.plbActive === true;\n" +
                    "    var full = false;\n" +
                    "    if (typeof cur_mode === 'number') {\n" +
                    "        full = (typeof tvPlayer_mode === 'number' && cur_mode === tvPlayer_mode) ||\n" +
                    "            (typeof arcTvMode === 'number' && cur_mode === arcTvMode) ||\n" +
                    "            (typeof video_pleyer_mode === 'number' && cur_mode === video_pleyer_mode);\n" +
                    "    }\n" +
                    "    var modal = (typeof individualSettingsBox !== 'undefined' && individualSettingsBox.plcbActive) ||\n" +
                    "        (typeof dialogBox !== 'undefined' && dialogBox.dbActive) ||\n" +
                    "        (typeof document !== 'undefined' && typeof document.querySelector === 'function' && document.querySelector('.dialogBoxBG'));\n" +
                    "    return { pin: pin, full: full && !pin && !modal };\n" +
                    "}())\n", this);
        }

        @Override
        public void onReceiveValue(String raw) {
            if (done) return;
            done = true;
            // Cancels the pending timeout once a reply arrives.
            view.removeCallbacks(this);
            if (!alive()) return;
            try {
                // A reply that is not a JSON object throws here and leads to fallback; a missing
                // flag reads as false.
                JSONObject state = new JSONObject(raw);
                if (action == NUMBERS) {
                    new MyMagicRemote(view, SystemClock.uptimeMillis()).keypad(state.optBoolean("pin"));
                } else if (state.optBoolean("full")) {
                    new MyMagicRemote(view, SystemClock.uptimeMillis()).audio();
                } else {
                    command("BTN_YELLOW");
                }
            } catch (Exception unavailable) {
                fallback();
            }
        }

        @Override
        public void run() {
            if (done) return;
            done = true;
            // A timeout acts only while the activity is alive.
            if (alive()) fallback();
        }

        private void fallback() {
            // Yellow still sends its key when state is unknown; the keypad asks the user to retry.
            if (action == 2) command("BTN_YELLOW");
            else toast("Портал ещё не готов. Попробуйте снова");
        }
    }
}
