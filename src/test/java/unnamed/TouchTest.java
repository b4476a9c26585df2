/*
 * Tests the layout for touch devices, meaning any run without the television qualifier. On such
 * devices the main activity hides the old on-screen controls and shows its own OK, Back and remote
 * buttons. It also scales the web view to fit its container at a whole percent of a page size,
 * centred. Once the page has settled, the activity evaluates a measure script and refits to the
 * size it reports when that size is within bounds. An answer that arrives after a newer page()
 * call is dropped. A television configuration gets none of this.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import com.mvas.stbemu.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mymagic.stb.tv.R;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    /**
     * The exact script sent to ask the page for its size; it yields null when the page lacks the
     * helper object.
     */
    private static final String MEASURE = "window.__mymagicViewport18 ? window.__mymagicViewport18.measure() : null";

    private static MainActivity startSettled() {
        MainActivity activity = TestScreens.start();
        // 200 ms of looper time lets the initial layout and fitting run before the test checks
        // them.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static View decor(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void touchDeviceGetsBarFittedPageAndNoOldControls() {
        MainActivity activity = startSettled();
        StbWebView view = activity.webView;
        assertEquals(View.GONE, activity.findViewById(R.id.screen_buttons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.touch_control).getVisibility());

        View container = (View) view.getParent();
        // The first fit uses a 1280×720 page, so a 1920×1080 container gives 150 percent, a width
        // of 1920 and no top margin.
        int percent = MyMagicTouchGeometry.scale(1280, 720, container.getWidth(), container.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(1280 * percent / 100, params.width);
        // The page is centred vertically by half of the unused height.
        assertEquals((container.getHeight() - 720 * percent / 100) / 2, params.topMargin);

        TestScreens.find(decor(activity), "OK").performClick();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("__mymagicPlayback18.ok()"));
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        // OK first goes to the playback helper, and an answer of "false" means the helper did not
        // handle it, so the page then gets keyCode 13.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("keyCode:13,"));
        TestScreens.find(decor(activity), "Назад").performClick();
        // The back button sends keyCode 27.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("keyCode:27,"));
        TestScreens.find(decor(activity), "Пульт").performClick();
        // The remote button opens the same panel the TV long press opens, which has a green entry.
        assertNotNull(TestScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Зелёная"));
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionGetsNoneOfIt() {
        MainActivity activity = startSettled();
        assertNull(TestScreens.find(decor(activity), "Пульт"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_buttons).getVisibility());
        // On television nothing has been evaluated on the page after settling, so no measure
        // script was sent.
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void measuredPageRefitsWithinBoundsAndStalePagesAreDropped() {
        StbWebView view = startSettled().webView;
        View container = (View) view.getParent();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // After 700 ms more the page is asked for its size.
        assertEquals(MEASURE, shadowOf(view).getLastEvaluatedJavascript());
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("[4097,1080]");
        int percent = MyMagicTouchGeometry.scale(1280, 720, container.getWidth(), container.getHeight());
        // A reported width of 4097 is out of bounds, so the fit stays on the 1280×720 default.
        assertEquals(1280 * percent / 100, view.getLayoutParams().width);

        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("[640,480]");
        percent = MyMagicTouchGeometry.scale(640, 480, container.getWidth(), container.getHeight());
        assertEquals(640 * percent / 100, view.getLayoutParams().width);
        // 640×480 is accepted, the width is rescaled for it, and the page is centred horizontally
        // by half of the unused width.
        assertEquals((container.getWidth() - 640 * percent / 100) / 2, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);

        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        android.webkit.ValueCallback<String> stale = shadowOf(view).getLastEvaluatedJavascriptCallback();
        // page() starts a new measurement, so the callback captured just before it is out of date.
        MyMagicTouchViewport.page(view);
        stale.onReceiveValue("[1920,1080]");
        // The stale 1920×1080 answer is ignored, and the 640×480 fit remains.
        assertEquals(640 * percent / 100, view.getLayoutParams().width);
    }

    @Test
    public void scaleFloorsTheFittingPercent() {
        // The ratios 1920/1280 and 1080/720 are both 1.5, giving 150.
        assertEquals(150, MyMagicTouchGeometry.scale(1280, 720, 1920, 1080));
        // The ratios are 1280/1920 ≈ 0.667 and 1000/1080 ≈ 0.926, so the smaller one wins and is
        // floored to 66.
        assertEquals(66, MyMagicTouchGeometry.scale(1920, 1080, 1280, 1000));
        // A zero-width container gives 0 instead of failing.
        assertEquals(0, MyMagicTouchGeometry.scale(1280, 720, 0, 720));
    }
}
