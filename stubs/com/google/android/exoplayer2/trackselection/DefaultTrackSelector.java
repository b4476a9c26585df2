// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is only published as AARs).
// It only keeps selection parameters; it does no decoding or rendering.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultTrackSelector extends MappingTrackSelector {
    public final AtomicReference<Parameters> parametersReference =
            new AtomicReference<>(new ParametersBuilder().build());

    public DefaultTrackSelector() {
    }

    public void setParameters(Parameters parameters) {
        if (parameters == null) {
            throw new NullPointerException("parameters");
        }
        parametersReference.set(parameters);
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    public Parameters getParameters() {
        return parametersReference.get();
    }

    private static SparseArray<Map<TrackGroupArray, SelectionOverride>> copy(
            SparseArray<Map<TrackGroupArray, SelectionOverride>> overrides) {
        SparseArray<Map<TrackGroupArray, SelectionOverride>> copy = new SparseArray<>();
        for (int i = 0; i < overrides.size(); i++) {
            copy.put(overrides.keyAt(i), new HashMap<>(overrides.valueAt(i)));
        }
        return copy;
    }

    public static final class Parameters {
        private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        private final SparseBooleanArray rendererDisabledFlags;

        private Parameters(ParametersBuilder builder) {
            selectionOverrides = copy(builder.selectionOverrides);
            rendererDisabledFlags = builder.rendererDisabledFlags.clone();
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return rendererDisabledFlags.get(rendererIndex);
        }

        public boolean hasSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides != null && overrides.containsKey(groups);
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides != null ? overrides.get(groups) : null;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        public final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides;
        public final SparseBooleanArray rendererDisabledFlags;

        private ParametersBuilder() {
            selectionOverrides = new SparseArray<>();
            rendererDisabledFlags = new SparseBooleanArray();
        }

        private ParametersBuilder(Parameters initialValues) {
            selectionOverrides = copy(initialValues.selectionOverrides);
            rendererDisabledFlags = initialValues.rendererDisabledFlags.clone();
        }

        public Parameters build() {
            return new Parameters(this);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = Arrays.copyOf(tracks, tracks.length);
            this.length = tracks.length;
            Arrays.sort(this.tracks);
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj || obj instanceof SelectionOverride
                    && groupIndex == ((SelectionOverride) obj).groupIndex
                    && Arrays.equals(tracks, ((SelectionOverride) obj).tracks);
        }

        @Override
        public int hashCode() {
            return 31 * groupIndex + Arrays.hashCode(tracks);
        }
    }
}
