/*
 * Reads stream duration and liveness from Cast media info, treating null info as a finite
 * zero-length stream.
 */
package com.bitmovin.player.cast;

import com.bitmovin.player.util.TimeUnits;
import com.google.android.gms.cast.MediaInfo;

public final class MediaInfoUtils {
    public static final double getStreamDurationSeconds(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            Long streamDuration = mediaInfo.getStreamDuration();
            // A zero or negative duration, which covers live streams, is discarded so the method
            // falls through to 0.0.
            if (!(streamDuration.longValue() > 0L)) {
                streamDuration = null;
            }

            if (streamDuration != null) {
                return TimeUnits.millisToSeconds(streamDuration.longValue());
            }
        }
        return 0.0D;
    }

    public static final boolean isLiveStream(MediaInfo mediaInfo) {
        // Only a strictly negative duration counts as live, so a duration of exactly zero is
        // neither live nor positive.
        return mediaInfo != null && mediaInfo.getStreamDuration() < 0L;
    }
}
