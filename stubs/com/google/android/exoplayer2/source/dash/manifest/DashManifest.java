// Stand-in for the media engine's DASH manifest model (stubs/, see README).
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import java.util.List;

/** What an MPD says: duration, static or dynamic, and its periods. Times are in ms unless named. */
public final class DashManifest {
    /** Wall-clock time of the stream's start in ms since the epoch, or C.TIME_UNSET. */
    public final long availabilityStartTimeMs;
    /** C.TIME_UNSET when the MPD gives none (as for a live stream). */
    public final long durationMs;
    public final boolean dynamic;
    /** The live window, or C.TIME_UNSET. */
    public final long timeShiftBufferDepthMs;
    public final List<Period> periods;

    public DashManifest(long availabilityStartTimeMs, long durationMs, boolean dynamic, long timeShiftBufferDepthMs, List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.durationMs = durationMs;
        this.dynamic = dynamic;
        this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
        this.periods = periods;
    }

    public static final class Period {
        public final String id;
        public final long startMs;
        public final List<AdaptationSet> adaptationSets;
        public final List<EventStream> eventStreams;

        public Period(String id, long startMs, List<AdaptationSet> adaptationSets, List<EventStream> eventStreams) {
            this.id = id;
            this.startMs = startMs;
            this.adaptationSets = adaptationSets;
            this.eventStreams = eventStreams;
        }
    }

    /** One switching set; type is a C.TRACK_TYPE_* value. */
    public static final class AdaptationSet {
        public final String id;
        public final int type;
        public final List<Representation> representations;
        /** The ContentProtection elements that name a scheme UUID, or null when there is none. */
        public final DrmInitData drmInitData;

        public AdaptationSet(String id, int type, List<Representation> representations, DrmInitData drmInitData) {
            this.id = id;
            this.type = type;
            this.representations = representations;
            this.drmInitData = drmInitData;
        }
    }

    public static final class Representation {
        public final Format format;
        public final String baseUrl;

        public Representation(Format format, String baseUrl) {
            this.format = format;
            this.baseUrl = baseUrl;
        }
    }

    /** The events of an EventStream, with their times in µs from the start of the period. */
    public static final class EventStream {
        public final String schemeIdUri;
        public final String value;
        public final long timescale;
        public final EventMessage[] events;
        public final long[] presentationTimesUs;

        public EventStream(String schemeIdUri, String value, long timescale, EventMessage[] events, long[] presentationTimesUs) {
            this.schemeIdUri = schemeIdUri;
            this.value = value;
            this.timescale = timescale;
            this.events = events;
            this.presentationTimesUs = presentationTimesUs;
        }
    }
}
