// Stand-in for the media engine's track selector (stubs/, see README): the override types
// PlayerUtils uses, and the choice of the tracks the engine plays.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * One track of video, of audio and of text: per type the tracks of its override, else (video
     * and audio only) all tracks of the first group of the type; of those the highest bitrate, for
     * video within maxVideoBitrate (the lowest when none fits). Text plays only when overridden.
     */
    public static Tracks selectTracks(List<TrackGroup> groups, TrackSelectionParameters parameters) {
        Map<TrackGroup, Integer> selected = new HashMap<>();
        for (int type : new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT}) {
            TrackGroup group = null;
            List<Integer> candidates = new ArrayList<>();
            for (TrackSelectionOverride override : parameters.overrides.values()) {
                if (override.getType() == type && groups.contains(override.mediaTrackGroup)) {
                    group = override.mediaTrackGroup;
                    candidates = override.trackIndices;
                }
            }
            for (int i = 0; group == null && type != C.TRACK_TYPE_TEXT && i < groups.size(); i++) {
                if (groups.get(i).type == type) {
                    group = groups.get(i);
                    for (int track = 0; track < group.length; track++) {
                        candidates.add(track);
                    }
                }
            }
            if (group != null) {
                selected.put(group, best(group, candidates, type == C.TRACK_TYPE_VIDEO ? parameters.maxVideoBitrate : Integer.MAX_VALUE));
            }
        }
        List<Tracks.Group> result = new ArrayList<>();
        for (TrackGroup group : groups) {
            boolean[] trackSelected = new boolean[group.length];
            Integer index = selected.get(group);
            if (index != null) {
                trackSelected[index] = true;
            }
            result.add(new Tracks.Group(group, trackSelected));
        }
        return new Tracks(result);
    }

    private static int best(TrackGroup group, List<Integer> candidates, int maxBitrate) {
        int best = -1;
        int lowest = -1;
        for (int index : candidates) {
            int bitrate = group.getFormat(index).bitrate;
            if (lowest == -1 || bitrate < group.getFormat(lowest).bitrate) {
                lowest = index;
            }
            if (bitrate <= maxBitrate && (best == -1 || bitrate > group.getFormat(best).bitrate)) {
                best = index;
            }
        }
        return best != -1 ? best : lowest;
    }
}
