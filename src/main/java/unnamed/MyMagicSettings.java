/*
 * Restyles preference screens and their dialogs into a flat dark theme with rounded, outlined
 * highlights on focused, selected or pressed items. install paints the activity window and hooks a
 * global-layout listener onto its decor view; each layout pass then walks the whole view tree.
 * preferenceOpened hooks the same kind of listener onto a nested screen's or dialog preference's
 * window once that window is showing. Weak maps mark views already styled so that later passes
 * skip the one-time work, and weak references let the activity be collected while the listener
 * stays registered.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class MyMagicSettings implements ViewTreeObserver.OnGlobalLayoutListener {
    private final WeakReference<Activity> activity;
    private final WeakReference<View> root;
    /**
     * Marks ListViews and TextViews whose one-time styling is done; put returning null means the
     * view is seen for the first time.
     */
    private final WeakHashMap<View, Boolean> styled = new WeakHashMap<View, Boolean>();
    /**
     * Marks list rows already sized, padded and given a selection background.
     */
    private final WeakHashMap<View, Boolean> rows = new WeakHashMap<View, Boolean>();
    private static final int BACKGROUND = 0xFF0C1729;
    private static final int OUTLINE = 0xFF63F4DF;
    private static final int FOCUS = 0xFF2057A0;

    private MyMagicSettings(Activity activity, View root) {
        this.activity = new WeakReference<Activity>(activity);
        this.root = new WeakReference<View>(root);
    }

    public static void background(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND));
    }

    public static void install(Activity activity) {
        background(activity);
        installWindow(activity, activity.getWindow());
    }

    /**
     * Each call adds a listener that is never removed; it does nothing once the activity is gone
     * or finishing. Calling onGlobalLayout at once styles views that are already laid out, without
     * waiting for the next pass.
     */
    private static void installWindow(Activity activity, Window window) {
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(BACKGROUND));
        View decor = window.getDecorView();
        decor.setBackgroundColor(BACKGROUND);
        MyMagicSettings settings = new MyMagicSettings(activity, decor);
        decor.getViewTreeObserver().addOnGlobalLayoutListener(settings);
        settings.onGlobalLayout();
    }

    /**
     * Does nothing unless the dialog is already showing, so this must be called after the dialog
     * opens.
     */
    public static void preferenceOpened(Activity activity, Preference preference) {
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = null;
        if (preference instanceof PreferenceScreen) {
            dialog = ((PreferenceScreen) preference).getDialog();
        } else if (preference instanceof DialogPreference) {
            dialog = ((DialogPreference) preference).getDialog();
        }
        if (dialog != null && dialog.isShowing()) installWindow(activity, dialog.getWindow());
    }

    @Override
    public void onGlobalLayout() {
        Activity current = activity.get();
        if (current == null || current.isFinishing()) return;
        View view = root.get();
        if (view != null) walk(view);
    }

    /**
     * Converts dp to pixels with rounding; at density 1.5, dp(view, 10) gives 15.
     */
    private int dp(View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    private GradientDrawable shape(View view, int fill, boolean outline) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(dp(view, 10));
        if (outline) shape.setStroke(dp(view, 3), OUTLINE);
        return shape;
    }

    /**
     * A StateListDrawable uses the first entry that matches, so a disabled row keeps the rest fill
     * even when focused. The empty state set must come last because it is the fallback, and a rest
     * of 0 gives a fully transparent fill.
     */
    private StateListDrawable selection(View view, int rest) {
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[] { -android.R.attr.state_enabled }, shape(view, rest, false));
        state.addState(new int[] { android.R.attr.state_pressed }, shape(view, FOCUS, true));
        state.addState(new int[] { android.R.attr.state_selected }, shape(view, FOCUS, true));
        state.addState(new int[] { android.R.attr.state_focused }, shape(view, FOCUS, true));
        state.addState(new int[] {}, shape(view, rest, false));
        return state;
    }

    /**
     * Uses the same first-match order as selection; only the default color differs between summary
     * text and other text.
     */
    private ColorStateList textColors(boolean summary) {
        return new ColorStateList(
                new int[][] {
                        { -android.R.attr.state_enabled },
                        { android.R.attr.state_selected },
                        { android.R.attr.state_focused },
                        { android.R.attr.state_pressed },
                        {}
                },
                new int[] { 0xFF77869B, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, summary ? 0xFFC4D2E7 : 0xFFFFFFFF });
    }

    /**
     * Size, padding and background are set once per row, but the row's children are walked on
     * every pass so child views added later still get styled.
     */
    private void row(View view) {
        if (rows.put(view, Boolean.TRUE) == null) {
            view.setMinimumHeight(dp(view, 76));
            view.setPadding(dp(view, 20), dp(view, 14), dp(view, 20), dp(view, 14));
            view.setBackground(selection(view, 0));
        }
        walk(view);
    }

    /**
     * A ListView returns after its rows are handled, because row() already walks each row's
     * children. A TextView is styled only once. Titles, text1 and buttons get 20sp bold text, and
     * summaries get 16sp text wrapped to at most five lines. Button is a TextView, so a button
     * gets the bold title look plus its own background and minimum height.
     */
    private void walk(View view) {
        if (view instanceof ViewGroup && view.getBackground() instanceof BitmapDrawable) {
            // Stock bitmap backgrounds are replaced with the flat theme color.
            view.setBackgroundColor(BACKGROUND);
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            if (styled.put(list, Boolean.TRUE) == null) {
                list.setBackgroundColor(BACKGROUND);
                list.setSelector(selection(list, 0));
                list.setDrawSelectorOnTop(false);
                list.setDivider(new ColorDrawable(0xFF293B54));
                list.setDividerHeight(dp(list, 1));
                list.setCacheColorHint(0);
                list.setPadding(dp(list, 16), dp(list, 8), dp(list, 16), dp(list, 8));
                list.setClipToPadding(false);
            }
            for (int i = 0; i < list.getChildCount(); i++) row(list.getChildAt(i));
            return;
        }
        if (view instanceof TextView && styled.put(view, Boolean.TRUE) == null) {
            TextView text = (TextView) view;
            boolean summary = view.getId() == android.R.id.summary;
            text.setTextColor(textColors(summary));
            if (view.getId() == android.R.id.title || view.getId() == android.R.id.text1 || view instanceof Button) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (summary) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                text.setSingleLine(false);
                text.setMaxLines(5);
            }
            if (view instanceof Button) {
                text.setBackground(selection(view, 0xFF1A2E4D));
                text.setMinimumHeight(dp(view, 60));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i));
        }
    }
}
