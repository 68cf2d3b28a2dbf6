// Stand-in for the media engine's HLS media playlist model (stubs/, see README).
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.drm.DrmInitData;
import java.util.List;
import java.util.Map;

/** Segments, live or VOD, keys and date ranges of a media playlist. Times are in µs. */
public final class HlsMediaPlaylist extends HlsPlaylist {
    /** EXT-X-PLAYLIST-TYPE, or null when absent. */
    public final String playlistType;
    /** EXT-X-PROGRAM-DATE-TIME of the first segment in µs since the epoch, or C.TIME_UNSET. */
    public final long startTimeUs;
    public final long targetDurationUs;
    public final boolean hasEndTag;
    public final long durationUs;
    public final List<Segment> segments;
    /** The EXT-X-KEY tags, in order. */
    public final List<Key> keys;
    /** The schemes of keys whose KEYFORMAT is a urn:uuid, or null when there is none. */
    public final DrmInitData protectionSchemes;
    public final List<DateRange> dateRanges;

    public HlsMediaPlaylist(String baseUri, List<String> tags, String playlistType, long startTimeUs, long targetDurationUs,
                            boolean hasEndTag, List<Segment> segments, List<Key> keys, DrmInitData protectionSchemes,
                            List<DateRange> dateRanges) {
        super(baseUri, tags);
        this.playlistType = playlistType;
        this.startTimeUs = startTimeUs;
        this.targetDurationUs = targetDurationUs;
        this.hasEndTag = hasEndTag;
        this.segments = segments;
        this.keys = keys;
        this.protectionSchemes = protectionSchemes;
        this.dateRanges = dateRanges;
        long duration = 0;
        for (Segment segment : segments) {
            duration += segment.durationUs;
        }
        this.durationUs = duration;
    }

    public static final class Segment {
        public final String url;
        public final long durationUs;

        public Segment(String url, long durationUs) {
            this.url = url;
            this.durationUs = durationUs;
        }
    }

    /** An EXT-X-KEY tag: METHOD, URI and KEYFORMAT (null when absent). */
    public static final class Key {
        public final String method;
        public final String uri;
        public final String keyFormat;

        public Key(String method, String uri, String keyFormat) {
            this.method = method;
            this.uri = uri;
            this.keyFormat = keyFormat;
        }
    }

    /** An EXT-X-DATERANGE tag. Dates are in ms since the epoch, durations in seconds (null when absent). */
    public static final class DateRange {
        public final String id;
        public final String classLabel;
        public final long startDateMs;
        public final Double durationSec;
        public final Double plannedDurationSec;
        public final boolean endOnNext;
        /** The X- attributes, quotes removed. */
        public final Map<String, String> clientAttributes;

        public DateRange(String id, String classLabel, long startDateMs, Double durationSec, Double plannedDurationSec,
                         boolean endOnNext, Map<String, String> clientAttributes) {
            this.id = id;
            this.classLabel = classLabel;
            this.startDateMs = startDateMs;
            this.durationSec = durationSec;
            this.plannedDurationSec = plannedDurationSec;
            this.endOnNext = endOnNext;
            this.clientAttributes = clientAttributes;
        }
    }
}
