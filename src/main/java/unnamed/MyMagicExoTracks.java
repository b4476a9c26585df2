/*
 * Converts between a packed track id and ExoPlayer's renderer, group and track indices, and turns
 * a chosen id into DefaultTrackSelector overrides. id builds the number that select unpacks, so
 * both must agree on the 20- and 10-bit shifts. Because the renderer is stored plus one, a valid
 * id is never 0, which leaves 0 free as the off command.
 */
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * ExoPlayer-only audio track selection helpers.
 *
 * The renderer carrying the requested track gets a selection override; every
 * other audio renderer, and all of them for the off command (id 0), get an
 * empty override.
 *
 * Pure utility class — operates on DefaultTrackSelector + track arrays.
 */
public final class MyMagicExoTracks {

    private MyMagicExoTracks() {
    }

    /** Packs renderer, group and track indices into a track id; -1 when out of range. */
    public static int id(int renderer, int group, int track) {
        if (renderer < 0 || renderer >= 127 || group < 0 || group >= 1024
                || track < 0 || track >= 1024) {
            return -1;
        }
        // Example: renderer 0, group 2, track 3 gives (1 << 20) | (2 << 10) | 3 = 1050627, which
        // select unpacks back to 0, 2 and 3.
        return ((renderer + 1) << 20) | (group << 10) | track;
    }

    /**
     * Applies an override for the audio renderer carrying the requested track.
     *
     * @return false when the arguments do not match or the id no longer
     *         addresses a playable audio track; true once a cancel or override
     *         for the audio renderers has been applied.
     */
    public static boolean select(DefaultTrackSelector selector,
            TrackGroupArray[] groups, int[][][] support, int[] types, int id) {
        // Any mismatch in the lengths of the renderer arrays rejects the request before an index
        // is read.
        if (selector == null || groups == null || support == null || types == null
                || groups.length != types.length || support.length < types.length) {
            return false;
        }

        // zero id is the off command
        int rendererIndex = (id >>> 20) - 1;
        int groupIndex = (id >>> 10) & 0x3FF;
        int trackIndex = id & 0x3FF;
        // renderer type 1 is audio; format support below 3 is not playable
        if (id != 0 && (rendererIndex < 0 || rendererIndex >= types.length
                || types[rendererIndex] != 1
                || groups[rendererIndex] == null || groupIndex >= groups[rendererIndex].length
                || trackIndex >= groups[rendererIndex].get(groupIndex).length
                || support[rendererIndex] == null || groupIndex >= support[rendererIndex].length
                || support[rendererIndex][groupIndex] == null
                || trackIndex >= support[rendererIndex][groupIndex].length
                || (support[rendererIndex][groupIndex][trackIndex] & 7) < 3)) {
            return false;
        }

        // For id 0 the unpacked renderer index is -1 and no validation runs, so the loop below
        // matches no renderer and every audio renderer gets a null override.
        DefaultTrackSelector.Parameters current = selector.getParameters();
        if (current == null) {
            return false;
        }

        DefaultTrackSelector.ParametersBuilder builder = current.buildUpon();
        boolean applied = false;

        for (int i = 0; i < types.length; i++) {
            if (types[i] != 1 || groups[i] == null) {
                continue;
            }
            // clear any previous selection for this renderer, then apply
            // (or, for the off command, leave it cleared)
            builder.clearSelectionOverrides(i);
            // Re-enables the renderer in case it was disabled, so that the override set next can
            // take effect.
            builder.setRendererDisabled(i, false);
            builder.setSelectionOverride(i, groups[i], id == 0 || rendererIndex != i ? null
                    : new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
            applied = true;
        }

        // With no audio renderer present, the builder is discarded and the selector's parameters
        // stay unchanged.
        if (!applied) return false;

        // Nothing reaches the player until this call, which applies all the overrides together.
        selector.setParameters(builder);
        return true;
    }
}
