package com.bitmovin.player.api.media.subtitle

/**
 * Create and provide customized labels of [SubtitleTrack]s.
 */
fun interface SubtitleLabeler {

    /**
     * Callback method where the implementation is asked for a label for the given subtitle track.
     * @param subtitleTrack the subtitle track that requires the label
     * @return the label for the subtitle track
     */
    fun getSubtitleLabel(subtitleTrack: SubtitleTrack): String
}
