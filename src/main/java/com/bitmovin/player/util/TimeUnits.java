/*
 * Converts between milliseconds and seconds, handing the double-based conversions to PlayerUtils.
 * Seconds to milliseconds truncates toward zero, so 1.9999 s gives 1999 ms.
 */
package com.bitmovin.player.util;

import com.bitmovin.player.util.support.PlayerUtils;

public final class TimeUnits {
    public static final double millisToSeconds(long millis) {
        return PlayerUtils.toSeconds(millis);
    }


    public static final long secondsToMillis(double seconds) {
        return PlayerUtils.toMillis(seconds);
    }


    public static final long doubleSecondsToMillis(double seconds) {
        return secondsToMillis(seconds);
    }


    public static final long longSecondsToMillis(long seconds) {
        return seconds * 1000;
    }
}
