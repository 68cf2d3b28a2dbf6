// Stand-in for the media engine's track selection parameters (stubs/, see README).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** What the engine may select: the highest video bitrate, and overrides (at most one per track type). */
public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT_WITHOUT_CONTEXT = new Builder().build();

    /**
     * Only the video bitrate limit and the overrides are held. The engine's parameters also cover
     * video size, preferred languages and disabled track types.
     */
    public final int maxVideoBitrate;
    public final Map<TrackGroup, TrackSelectionOverride> overrides;

    private TrackSelectionParameters(Builder builder) {
        maxVideoBitrate = builder.maxVideoBitrate;
        overrides = Collections.unmodifiableMap(new LinkedHashMap<>(builder.overrides));
    }

    public Builder buildUpon() {
        Builder builder = new Builder().setMaxVideoBitrate(maxVideoBitrate);
        builder.overrides.putAll(overrides);
        return builder;
    }

    public static final class Builder {
        private int maxVideoBitrate = Integer.MAX_VALUE;
        private final Map<TrackGroup, TrackSelectionOverride> overrides = new LinkedHashMap<>();

        public Builder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Builder setOverrideForType(TrackSelectionOverride override) {
            clearOverridesOfType(override.getType());
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            overrides.values().removeIf(override -> override.getType() == trackType);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }
}
