package com.bitmovin.player.offline.service;

import com.bitmovin.player.offline.OfflineTrackKey;
import com.google.android.exoplayer2.offline.StreamKey;

/**
 * Utility class for reading the offline track index from a {@link StreamKey}.
 */
public final class StreamKeyUtil {

    /**
     * Null keys and plain StreamKeys both yield -1, so check the result before using it as an
     * index.
     */
    public static final int getTrackIndex(StreamKey streamKey) {
        return getOfflineIndex(streamKey);
    }

    // Returns -1 for keys that carry no offline index.
    private static final int getOfflineIndex(StreamKey streamKey) {
        OfflineTrackKey offlineKey = streamKey instanceof OfflineTrackKey ? (OfflineTrackKey) streamKey : null;
        return offlineKey != null ? offlineKey.getOfflineIndex() : -1;
    }

}
