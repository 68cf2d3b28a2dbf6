package com.bitmovin.player.api.media.audio.quality

/**
 * Create and provide customized labels of [AudioQuality].
 */
fun interface AudioQualityLabeler {
    /**
     * Callback method where the implementation is asked for a label for the given audio quality.
     * @param audioQuality the audio quality that requires the label
     * @return the label for the audio quality
     */
    fun getAudioQualityLabel(audioQuality: AudioQuality): String?
}
