package com.bitmovin.player.util;

/**
 * Provides the current time in milliseconds as a [Long].
 */
public interface Clock {
    /**
     * @return the current time in milliseconds as a [Long].
     */
    long getCurrentTime();
}
