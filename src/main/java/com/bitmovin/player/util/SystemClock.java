package com.bitmovin.player.util;

/**
 * Provides the current time in milliseconds as a [Long].
 * Uses [System.currentTimeMillis].
 */
public final class SystemClock implements Clock {
    /**
     * @return the current time in milliseconds as a [Long].
     */
    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
