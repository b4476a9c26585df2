// Stand-in for ExoPlayer 2's MappingTrackSelector (ExoPlayer is published only as Android
// archives): it holds the current media's renderers and their tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Keeps the object given to onSelectionActivated as the current MappedTrackInfo, which answers
 * renderer types, track groups and the low three support bits from its constructor arrays.
 */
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
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
            this.rendererFormatSupports = rendererFormatSupports;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int renderer) {
            return rendererTrackTypes[renderer];
        }

        public TrackGroupArray getTrackGroups(int renderer) {
            return rendererTrackGroups[renderer];
        }

        public int getTrackSupport(int renderer, int group, int track) {
            return rendererFormatSupports[renderer][group][track] & 7;
        }
    }
}
