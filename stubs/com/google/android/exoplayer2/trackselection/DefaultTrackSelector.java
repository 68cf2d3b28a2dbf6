// Stand-in for the media engine's track selector (stubs/, see README): the override types
// PlayerUtils uses.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import com.google.android.exoplayer2.source.TrackGroupArray;

public final class DefaultTrackSelector {
    /** A choice of one track group (and tracks within it) for a renderer. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;
        public final int reason;
        public final int data;

        public SelectionOverride(int groupIndex, int[] tracks, int reason, int data) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.reason = reason;
            this.data = data;
        }
    }

    /** Collects the overrides per renderer index. */
    public static final class ParametersBuilder {
        public final SparseArray<SelectionOverride> overrides = new SparseArray<>();

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            overrides.put(rendererIndex, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            overrides.remove(rendererIndex);
            return this;
        }
    }
}
