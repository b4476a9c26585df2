// Stand-in for ExoPlayer 2's MappingTrackSelector (ExoPlayer is only published as AARs).
// It only holds the renderers' track mapping; it does no decoding or rendering.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void onSelectionActivated(Object info) {
        currentMappedTrackInfo = (MappedTrackInfo) info;
    }

    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;
        private final int[][][] rendererFormatSupports;

        public MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups,
                int[][][] rendererFormatSupports) {
            int count = rendererTrackTypes.length;
            if (rendererTrackGroups.length != count || rendererFormatSupports.length != count) {
                throw new IllegalArgumentException("Renderer count mismatch");
            }
            for (int r = 0; r < count; r++) {
                if (rendererFormatSupports[r].length != rendererTrackGroups[r].length) {
                    throw new IllegalArgumentException("Group count mismatch for renderer " + r);
                }
                for (int g = 0; g < rendererTrackGroups[r].length; g++) {
                    if (rendererFormatSupports[r][g].length != rendererTrackGroups[r].get(g).length) {
                        throw new IllegalArgumentException("Track count mismatch for renderer " + r);
                    }
                }
            }
            this.rendererTrackTypes = rendererTrackTypes.clone();
            this.rendererTrackGroups = rendererTrackGroups.clone();
            this.rendererFormatSupports = rendererFormatSupports.clone();
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        public int getTrackSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return rendererFormatSupports[rendererIndex][groupIndex][trackIndex] & 0b111;
        }
    }
}
