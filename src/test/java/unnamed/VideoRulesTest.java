/*
 * Tests the ExoPlayer helpers MyMagicExoTracks, MyMagicExoReceipt and MyMagicExoVideo on a
 * PlayerHost built without an activity. host() puts a SurfaceView in a 1000 by 500 container and
 * prepares the player with one video renderer and one audio renderer holding two tracks. select()
 * then feeds the player's own mapping to MyMagicExoTracks.select. The tests cover track ids and
 * selection, the toasts telling whether a chosen track took effect, the video and viewport sizing,
 * and a stale surface callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    private static final TrackGroupArray VIDEO = new TrackGroupArray(new TrackGroup(new Format("v", null, null, "video/avc")));
    private static final TrackGroupArray AUDIO = new TrackGroupArray(
            new TrackGroup(new Format("a", "A", "ru", "audio/mp4a"), new Format("b", "B", "en", "audio/mp4a")));

    private static PlayerHost host(int unsupportedSecond) {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        container.addView(surface);
        // layout() gives the container a real 1000 by 500 size, which the sizing tests below
        // divide up.
        container.layout(0, 0, 1000, 500);
        PlayerHost host = new PlayerHost(surface, container);
        host.player = host.videoPlayer = new VideoPlayer(false);
        // Renderer 0 is video (type 2) and renderer 1 is audio (type 1). Support level 4,
        // ExoPlayer's FORMAT_HANDLED, marks a track playable. unsupportedSecond sets the English
        // track's level, so host(2) leaves that track unplayable.
        host.player.exo.prepare(new int[]{2, 1}, new TrackGroupArray[]{VIDEO, AUDIO},
                new int[][][]{{{4}}, {{4, unsupportedSecond}}}, 1000);
        return host;
    }

    private static boolean select(PlayerHost host, int id) {
        // mapping() holds renderer types, track groups and support levels at indexes 0, 1 and 2,
        // passed on here in the order select takes them.
        Object[] mapping = host.player.mapping();
        return MyMagicExoTracks.select(host.player.selector(), (TrackGroupArray[]) mapping[1],
                (int[][][]) mapping[2], (int[]) mapping[0], id);
    }

    @Test
    public void trackIdsPackRendererGroupAndTrackAndRefuseOutOfRange() {
        // An id holds the renderer index plus one from bit 20 up, the group in bits 10 to 19 and
        // the track in bits 0 to 9: id(1, 3, 4) = 2097152 + 3072 + 4 = 2100228. Because the
        // renderer is stored plus one, no real track gets id 0.
        assertEquals((2 << 20) | (3 << 10) | 4, MyMagicExoTracks.id(1, 3, 4));
        assertEquals(-1, MyMagicExoTracks.id(127, 0, 0));
        // Group 1024 would need an eleventh bit. Renderer 127 and a negative track are refused as
        // well, each giving -1.
        assertEquals(-1, MyMagicExoTracks.id(0, 1024, 0));
        assertEquals(-1, MyMagicExoTracks.id(0, 0, -1));
    }

    @Test
    public void selectRefusesVideoUnsupportedAndMismatchedTracksAndZeroSilences() {
        PlayerHost host = host(2);
        // Refused in turn are a video track, the unplayable English track, a group that does not
        // exist, and a support table with no entry for the audio renderer.
        assertFalse(select(host, MyMagicExoTracks.id(0, 0, 0)));
        assertFalse(select(host, MyMagicExoTracks.id(1, 0, 1)));
        assertFalse(select(host, MyMagicExoTracks.id(1, 1, 0)));
        assertFalse(MyMagicExoTracks.select(host.player.selector(), new TrackGroupArray[]{VIDEO, AUDIO},
                new int[][][]{{{4}}}, new int[]{2, 1}, MyMagicExoTracks.id(1, 0, 0)));
        // Id 0 clears the audio selection, so no track is left marked selected.
        assertTrue(select(host, 0));
        assertTrue(host.getTracks().stream().noneMatch(track -> track.selected));
    }

    @Test
    public void receiptWaitsForThePlayerAndReportsEachVerdict() {
        PlayerHost host = host(4);
        // Id 5 has a renderer field of 0 and so names no track. This call shows the toast saying
        // the track is unavailable right away.
        MyMagicExoReceipt.check(host, 5, false);
        assertEquals("Exo: эта дорожка сейчас недоступна", ShadowToast.getTextOfLatestToast());

        int english = MyMagicExoTracks.id(1, 0, 1);
        // The receipt waits rather than judging at once. The track is selected only after 1000 ms,
        // and 500 ms later the toast says track B, its label, was selected.
        MyMagicExoReceipt.check(host, english, true);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(select(host, english));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Exo: выбрана дорожка B", ShadowToast.getTextOfLatestToast());

        // With B still selected, the toast after 2000 ms says the player did not apply the track.
        MyMagicExoReceipt.check(host, MyMagicExoTracks.id(1, 0, 0), true);
        MyMagicExoReceipt.check(host, 0, true);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("Exo: проигрыватель не применил дорожку", ShadowToast.getTextOfLatestToast());
        assertTrue(select(host, 0));
        // After id 0 is selected, checking 0 reports that the sound is off.
        MyMagicExoReceipt.check(host, 0, true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Exo: звук выключен", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizeTurnsQuarterRotationsAndFixesBadRatios() {
        PlayerHost host = host(4);
        // A 90-degree rotation swaps width and height and inverts the ratio, stored times 10000:
        // 10000 / 1.5 = 6666.7, rounded to 6667.
        MyMagicExoVideo.size(host, 1920, 1080, 90, 1.5f);
        assertEquals(1080, host.videoLayout.videoWidth);
        assertEquals(1920, host.videoLayout.videoHeight);
        assertEquals(6667, host.videoLayout.aspectNumerator);
        // NaN falls back to a ratio of 1, stored as 10000. Unrotated 16:9 video is height-bound in
        // the 1000 by 500 container, so it gets height 500 and width 500 × 16 / 9 = 888.9, rounded
        // to 889.
        MyMagicExoVideo.size(host, 1920, 1080, 0, Float.NaN);
        assertEquals(10000, host.videoLayout.aspectNumerator);
        assertEquals(1000, host.videoLayout.viewWidth);
        assertEquals(500, host.surfaceView.getLayoutParams().height);
        assertEquals(889, host.surfaceView.getLayoutParams().width);
    }

    @Test
    public void viewportTakesTheSetRectUnlessFillingAndIgnoresAnEmptyOne() {
        PlayerHost host = host(4);
        host.viewportRect = new PlayerHost.Viewport();
        host.viewportRect.left = 10;
        host.viewportRect.top = 20;
        host.viewportRect.width = 400;
        host.viewportRect.height = 300;
        // In the 400 by 300 rect, 16:9 video fits its width, giving height 400 × 9 / 16 = 225. It
        // is centred (300 - 225) / 2 = 37 below top 20, so topMargin is 57.
        MyMagicExoVideo.size(host, 1600, 900, 0, 1f);
        assertEquals(400, host.videoLayout.viewWidth);
        assertEquals(20 + (300 - 225) / 2, ((FrameLayout.LayoutParams) host.surfaceView.getLayoutParams()).topMargin);
        // A zero-width rect is ignored and the earlier width of 400 stays. forceFill then
        // overrides the rect with the whole container.
        host.viewportRect.width = 0;
        MyMagicExoVideo.viewport(host);
        assertEquals(400, host.videoLayout.viewWidth);
        host.forceFill = true;
        MyMagicExoVideo.viewport(host);
        assertEquals(1000, host.surfaceView.getLayoutParams().width);
        assertEquals(500, host.surfaceView.getLayoutParams().height);
    }

    @Test
    public void staleSessionLeavesTheNewPlayerAlone() {
        PlayerHost host = host(4);
        Surface surface = new Surface(new SurfaceTexture(false));
        MyMagicExoVideo.bind(host);
        // old stays tied to the session made by bind(). After host.player is replaced, destroyed()
        // leaves old holding its surface and the new player still without one.
        VideoPlayer old = host.player;
        host.player = new VideoPlayer(false);
        old.setSurface(surface);
        MyMagicExoVideo.destroyed(host);
        assertEquals(surface, old.exo.getVideoSurface());
        assertNull(host.player.exo.getVideoSurface());
    }
}
