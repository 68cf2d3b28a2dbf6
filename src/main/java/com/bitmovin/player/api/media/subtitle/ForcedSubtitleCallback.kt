package com.bitmovin.player.api.media.subtitle

/**
 * Provides an interface to help by classifying a [SubtitleTrack] as a forced subtitle track.
 */
fun interface ForcedSubtitleCallback {
    /**
     * Callback method where the implementation is asked if a given subtitle track
     * is considered as forced.
     *
     * @param subtitleTrack The [SubtitleTrack] being verified.
     * @return If the given subtitle track is considered a forced subtitle.
     */
    fun isForcedSubtitle(subtitleTrack: SubtitleTrack): Boolean
}
