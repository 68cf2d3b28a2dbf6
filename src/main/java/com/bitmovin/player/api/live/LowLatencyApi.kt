package com.bitmovin.player.api.live

/**
 * Low-latency state of live playback.
 */
interface LowLatencyApi {
    /**
     * The distance in seconds between the playback position and the live edge; 0 for a VOD
     * source.
     */
    val latency: Double
}
