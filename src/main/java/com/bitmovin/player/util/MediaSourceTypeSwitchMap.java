/*
 * Holds two tables indexed by MediaSourceType ordinal, filled in the static initializer. They map
 * DASH, HLS, SMOOTH and PROGRESSIVE to 1, 2, 3 and 4, and both tables hold identical contents.
 */
package com.bitmovin.player.util;

import com.bitmovin.player.config.media.MediaSourceType;

// Ordinal lookup tables for switch statements over MediaSourceType
public final class MediaSourceTypeSwitchMap {
    /**
     * Sized from values().length, so any MediaSourceType constant that isn't assigned below keeps
     * the default value 0 in both tables.
     */
    public static final int[] MEDIA_SOURCE_TYPE_CASES = new int[MediaSourceType.values().length];
    public static final int[] MEDIA_SOURCE_TYPE_CASES_2;

    static {
        MediaSourceType dash = MediaSourceType.DASH;
        MEDIA_SOURCE_TYPE_CASES[dash.ordinal()] = 1;
        MediaSourceType hls = MediaSourceType.HLS;
        MEDIA_SOURCE_TYPE_CASES[hls.ordinal()] = 2;
        MediaSourceType smooth = MediaSourceType.SMOOTH;
        MEDIA_SOURCE_TYPE_CASES[smooth.ordinal()] = 3;
        MediaSourceType progressive = MediaSourceType.PROGRESSIVE;
        MEDIA_SOURCE_TYPE_CASES[progressive.ordinal()] = 4;
        MEDIA_SOURCE_TYPE_CASES_2 = new int[MediaSourceType.values().length];
        MEDIA_SOURCE_TYPE_CASES_2[dash.ordinal()] = 1;
        MEDIA_SOURCE_TYPE_CASES_2[hls.ordinal()] = 2;
        MEDIA_SOURCE_TYPE_CASES_2[smooth.ordinal()] = 3;
        MEDIA_SOURCE_TYPE_CASES_2[progressive.ordinal()] = 4;
    }
}
