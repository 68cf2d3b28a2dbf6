package com.bitmovin.player.api.casting

/**
 * Type of media that will be set in the Media Info
 */
enum class GoogleCastMediaType {
    /**
     * Generic is the default that GoogleCastMediaInfoConfig uses.
     */
    Generic,
    Movie,
    TvShow,
    MusicTrack
}
