/*
 * Checks that starting the main screen in the television configuration posts exactly one
 * recommendation notification for the opened profile. The test checks the notification's title,
 * fixed subtitle, category, group, color, flags, background image and large icon. It also checks
 * that the content intent reopens the main activity with that profile's id, so tapping the
 * recommendation leads back to the same profile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mvas.stbemu.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The television qualifier selects the TV resource configuration, which is the one under which the
 * activity posts this notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class RecommendationTest {

    @Test
    public void openedProfileIsRecommended() {
        MainActivity activity = TestScreens.start();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one entry means starting the activity posts no duplicate and no other
        // notification.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(MainActivity.RECOMMENDATION);
        assertEquals(activity.profile.getName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("MyMagic TV", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.CATEGORY_RECOMMENDATION, notification.category);
        assertEquals("iptv-portals", notification.getGroup());
        assertEquals(0xFF0C1729, notification.color);
        assertTrue((notification.flags & Notification.FLAG_LOCAL_ONLY) != 0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(notification.extras.containsKey(Notification.EXTRA_BACKGROUND_IMAGE_URI));
        assertNotNull(notification.getLargeIcon());
        // The shadow exposes the intent saved inside the PendingIntent, so its target and extras
        // can be checked without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A missing extra comes back as -1 and so fails the comparison with the saved profile's
        // id.
        assertEquals((long) activity.profile.getId(), open.getLongExtra(MainActivity.EXTRA_PROFILE_ID, -1));
    }
}
