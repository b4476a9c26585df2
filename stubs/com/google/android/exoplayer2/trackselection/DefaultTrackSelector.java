// Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is published only as Android
// archives): it keeps the selection parameters that SimpleExoPlayer's stand-in applies.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final AtomicReference<Parameters> parametersReference = new AtomicReference<>(new Parameters());

    public Parameters getParameters() {
        return parametersReference.get();
    }

    public void setParameters(ParametersBuilder builder) {
        // Only the new parameters are stored; the real selector also invalidates so that tracks
        // are selected again, which here happens at the next getCurrentTrackSelections.
        parametersReference.set(builder.build());
    }

    /**
     * Only selection overrides and disabled renderers are kept; the real parameters also hold
     * language, size and bitrate constraints, among others.
     */
    public static class Parameters {

        final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new SparseArray<>();
        final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

        public boolean getRendererDisabled(int renderer) {
            return rendererDisabledFlags.get(renderer);
        }

        public boolean hasSelectionOverride(int renderer, TrackGroupArray groups) {
            return selectionOverrides.get(renderer) != null && selectionOverrides.get(renderer).containsKey(groups);
        }

        public SelectionOverride getSelectionOverride(int renderer, TrackGroupArray groups) {
            return hasSelectionOverride(renderer, groups) ? selectionOverrides.get(renderer).get(groups) : null;
        }

        public ParametersBuilder buildUpon() {
            ParametersBuilder builder = new ParametersBuilder();
            copy(this, builder);
            return builder;
        }
    }

    public static final class ParametersBuilder extends Parameters {

        public ParametersBuilder clearSelectionOverrides(int renderer) {
            selectionOverrides.remove(renderer);
            return this;
        }

        public ParametersBuilder setRendererDisabled(int renderer, boolean disabled) {
            if (disabled) {
                rendererDisabledFlags.put(renderer, true);
            } else {
                rendererDisabledFlags.delete(renderer);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int renderer, TrackGroupArray groups, SelectionOverride override) {
            if (selectionOverrides.get(renderer) == null) {
                selectionOverrides.put(renderer, new HashMap<>());
            }
            selectionOverrides.get(renderer).put(groups, override);
            return this;
        }

        public Parameters build() {
            Parameters parameters = new Parameters();
            copy(this, parameters);
            return parameters;
        }
    }

    private static void copy(Parameters from, Parameters to) {
        for (int i = 0; i < from.selectionOverrides.size(); i++) {
            to.selectionOverrides.put(from.selectionOverrides.keyAt(i), new HashMap<>(from.selectionOverrides.valueAt(i)));
        }
        for (int i = 0; i < from.rendererDisabledFlags.size(); i++) {
            to.rendererDisabledFlags.put(from.rendererDisabledFlags.keyAt(i), from.rendererDisabledFlags.valueAt(i));
        }
    }

    public static final class SelectionOverride {

        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
