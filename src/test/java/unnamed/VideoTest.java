/*
 * Plays media through the portal's myStb JavaScript interface in a started MainActivity and checks
 * what reaches the screen. play() gives the host a holder with a real surface and calls Play. When
 * ExoPlayer is in use, it also prepares a video renderer and a two-track audio renderer lasting 60
 * seconds. The tests check surface binding and layout, the viewport and PIG calls, choosing VLC in
 * settings, and the yellow-key audio menu. They also check that playback shuts the self-update
 * offer, read through the private gate by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.preference.ListPreference;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.mvas.stbemu.activities.AppSettings;
import com.mvas.stbemu.activities.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class VideoTest {

    /**
     * ExoPlayer's audio track type, given as the second renderer's type.
     */
    private static final int AUDIO = 1;

    /**
     * Robolectric's surface holder has no surface, so the device's part is played by a holder
     * that has one. The portal plays a stream through its player object; with ExoPlayer the media has a video
     * renderer and an audio renderer with a Russian and an English track.
     */
    private static PlayerHost play(MainActivity activity) {
        Surface surface = new Surface(new SurfaceTexture(false));
        // Installed before Play, so the surface asserted later to be bound is this one.
        activity.playerHost.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        PlayerPlugin plugin = (PlayerPlugin) shadowOf(activity.webView).getJavascriptInterface("myStb");
        // Only the URL after the ffmpeg prefix is played, as the media URI assertions show.
        plugin.Play("ffmpeg http://media.example/live/1.ts");
        // Advancing the main looper by 100 ms runs whatever Play posted to it before the host is
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PlayerHost host = activity.playerHost;
        // With VLC chosen there is no ExoPlayer object, so tracks are prepared only for ExoPlayer;
        // the English track is given no label.
        if (host.player.exo != null) {
            host.player.exo.prepare(new int[]{2, AUDIO},
                    new TrackGroupArray[]{new TrackGroupArray(new TrackGroup(new Format("v", null, null, "video/avc"))),
                            new TrackGroupArray(new TrackGroup(new Format("a1", "Русский", "ru", "audio/mp4a"),
                                    new Format("a2", null, "en", "audio/mp4a")))},
                    new int[][][]{{{4}}, {{4, 4}}}, 60_000);
        }
        return host;
    }

    /**
     * Whether the self-update may offer itself now (its gate is private to MyMagicUpdates).
     */
    private static boolean updateOfferAllowed() throws Exception {
        // current is a static field read with a null target, and gate is read from the object it
        // holds.
        java.lang.reflect.Field current = MyMagicUpdates.class.getDeclaredField("current");
        java.lang.reflect.Field gate = MyMagicUpdates.class.getDeclaredField("gate");
        current.setAccessible(true);
        gate.setAccessible(true);
        return ((MyMagicUpdateGate) gate.get(current.get(null))).offer(android.os.SystemClock.elapsedRealtime());
    }

    @Test
    public void playbackBindsSurfaceLaysOutTheVideoInThePagesWindowAndHoldsBackTheUpdateOffer() throws Exception {
        MainActivity activity = TestScreens.start();
        // The offer is allowed right after start and refused once playback has begun.
        assertTrue(updateOfferAllowed());
        PlayerHost host = play(activity);
        assertFalse(updateOfferAllowed());
        assertEquals(Uri.parse("http://media.example/live/1.ts"), host.player.exo.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(host.player.exo.getPlayWhenReady());
        Surface surface = host.surfaceHolder.getSurface();
        assertNotNull(surface);
        assertSame(surface, host.player.exo.getVideoSurface());

        // 1920 by 1080 video fills the container's width with height width × 9 / 16 and is centred
        // vertically.
        host.player.exo.onVideoSizeChanged(1920, 1080, 0, 1f);
        View container = host.videoContainer;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) host.surfaceView.getLayoutParams();
        assertEquals(container.getWidth(), params.width);
        assertEquals(container.getWidth() * 9 / 16, params.height);
        assertEquals((container.getHeight() - params.height) / 2, params.topMargin);
        PlayerPlugin plugin = (PlayerPlugin) shadowOf(activity.webView).getJavascriptInterface("myStb");
        // The prepared 60_000 ms duration reads back in whole seconds.
        assertEquals(60, plugin.GetMediaLen());

        // The arguments are width, height, left and top, which land directly in the surface's
        // layout params.
        plugin.SetViewport(640, 360, 100, 50);
        params = (FrameLayout.LayoutParams) host.surfaceView.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(360, params.height);
        assertEquals(100, params.leftMargin);
        assertEquals(50, params.topMargin);
        // This SetPIG call puts the video back at the container's full width and left margin 0,
        // replacing the viewport just set.
        plugin.SetPIG(1, 256, 0, 0);
        params = (FrameLayout.LayoutParams) host.surfaceView.getLayoutParams();
        assertEquals(container.getWidth(), params.width);
        assertEquals(0, params.leftMargin);
    }

    @Test
    public void vlcChosenInSettingsPlaysThePagesMediaAndLaysOutItsVisibleSize() {
        MainActivity activity = TestScreens.start();
        AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
        ((ListPreference) settings.findPreference("player")).setValue("vlc");
        // The choice is stored after MainActivity has already started, yet play() gets a VLC
        // player, so the setting is read when playback starts.
        PlayerHost host = play(activity);
        assertEquals(Uri.parse("http://media.example/live/1.ts"), host.player.vlc.media);
        // A length of 90_000 ms reads as 90 seconds, and SetPosTime(30) reads back as 30 from
        // GetPosTime.
        host.player.vlc.length = 90_000;
        PlayerPlugin plugin = (PlayerPlugin) shadowOf(activity.webView).getJavascriptInterface("myStb");
        plugin.SetPosTime(30);
        assertEquals(90, plugin.GetMediaLen());
        assertEquals(30, plugin.GetPosTime());

        // The visible 1920 by 1080 is used rather than the 1920 by 1088 buffer, so the height is
        // exactly width × 9 / 16.
        host.onNewVideoLayout(host.player.vlc, 1920, 1088, 1920, 1080, 1, 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) host.surfaceView.getLayoutParams();
        assertEquals(host.videoContainer.getWidth(), params.width);
        assertEquals(host.videoContainer.getWidth() * 9 / 16, params.height);
    }

    @Test
    public void yellowInFullScreenPlayerChoosesTheAudioTrack() {
        MainActivity activity = TestScreens.start();
        PlayerHost host = play(activity);
        TestScreens.openRemote(activity);
        // The yellow key first evaluates JavaScript; answering its callback with pin false and
        // full true opens the audio-track dialog.
        TestScreens.click("Жёлтая");
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"pin\":false,\"full\":true}");
        // The checkmark marks the Russian track as current, while the unlabelled English track is
        // listed by its language code, en.
        assertNotNull(TestScreens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "✓  Русский"));
        TestScreens.click("en");
        // The toast appears after the looper advances 500 ms and names the track en.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Exo: выбрана дорожка en", ShadowToast.getTextOfLatestToast());
        List<MediaTrack> tracks = host.getTracks();
        assertFalse(tracks.get(0).selected);
        assertTrue(tracks.get(1).selected);
    }
}
