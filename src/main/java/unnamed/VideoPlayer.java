/*
 * Wraps exactly one engine, chosen once in the constructor: the ExoPlayer instance or the VLC
 * MediaPlayer, with the other left null. Every playback call checks exo first and falls back to
 * vlc. Track inspection works only with ExoPlayer: mapping copies the selector's mapped track info
 * into plain arrays, and selected compares the current selection against those groups.
 */
package unnamed;

import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import org.videolan.libvlc.MediaPlayer;

/**
 * The video player behind the portal page: ExoPlayer, or VLC when the "player" setting says so.
 */
public class VideoPlayer {

    public final SimpleExoPlayer exo;
    public final MediaPlayer vlc;
    /**
     * Remembered for both engines, but only ExoPlayer is given the surface here.
     */
    public Surface surface;

    public VideoPlayer(boolean useVlc) {
        // The track selector created here is the one selector() returns later.
        exo = useVlc ? null : new SimpleExoPlayer(new DefaultTrackSelector());
        vlc = useVlc ? new MediaPlayer() : null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (exo != null) {
            exo.setVideoSurface(surface);
        }
    }

    public DefaultTrackSelector selector() {
        return exo == null ? null : exo.getTrackSelector();
    }

    /**
     * The current media's renderer types, track groups and format support, as
     * MyMagicExoTracks.select takes them; null before the media is prepared.
     */
    public Object[] mapping() {
        // With VLC, or before ExoPlayer has mapped the media, there is no info and the result is
        // null.
        MappingTrackSelector.MappedTrackInfo info = exo == null ? null : selector().getCurrentMappedTrackInfo();
        if (info == null) {
            return null;
        }
        // Builds three arrays indexed by renderer r: types[r], groups[r], and support[r][g][t] for
        // track t of group g. For example, one video renderer with one group of two tracks gives
        // types of length 1 and support[0][0] of length 2.
        int count = info.getRendererCount();
        int[] types = new int[count];
        TrackGroupArray[] groups = new TrackGroupArray[count];
        int[][][] support = new int[count][][];
        for (int r = 0; r < count; r++) {
            types[r] = info.getRendererType(r);
            groups[r] = info.getTrackGroups(r);
            support[r] = new int[groups[r].length][];
            for (int g = 0; g < groups[r].length; g++) {
                support[r][g] = new int[groups[r].get(g).length];
                for (int t = 0; t < support[r][g].length; t++) {
                    support[r][g][t] = info.getTrackSupport(r, g, t);
                }
            }
        }
        // Callers index this by position: 0 is types, 1 is groups, 2 is support.
        return new Object[]{types, groups, support};
    }

    /**
     * Whether the player plays track t of group g on renderer r.
     */
    public boolean selected(int r, int g, int t) {
        // Only the selection's first track is compared, so an adaptive selection counts as playing
        // track t only when t is its first index.
        TrackSelection selection = exo.getCurrentTrackSelections().get(r);
        Object[] mapping = mapping();
        // Groups are compared by identity, against the same TrackGroup objects that mapping
        // returns.
        return selection != null && selection.getTrackGroup() == ((TrackGroupArray[]) mapping[1])[r].get(g)
                && selection.getIndexInTrackGroup(0) == t;
    }

    public void play(String url) {
        if (exo != null) {
            exo.setMediaItem(MediaItem.fromUri(url));
            exo.prepare();
            exo.setPlayWhenReady(true);
        } else {
            vlc.play(Uri.parse(url));
        }
    }

    public void seekTo(long positionMs) {
        if (exo != null) {
            exo.seekTo(positionMs);
        } else {
            // VLC's setTime also takes milliseconds, so both engines get the same value.
            vlc.setTime(positionMs);
        }
    }

    public long getDuration() {
        // Clamps to 0 because ExoPlayer reports an unknown duration as a negative constant.
        return Math.max(0, exo == null ? vlc.getLength() : exo.getDuration());
    }

    public long getCurrentPosition() {
        // Only VLC's time is clamped, because it can report -1 when nothing is playing.
        return exo == null ? Math.max(0, vlc.getTime()) : exo.getCurrentPosition();
    }

    public void release() {
        // The engine fields are final, so after release a new VideoPlayer is needed to play again.
        if (exo != null) {
            exo.release();
        } else {
            vlc.release();
        }
    }
}
