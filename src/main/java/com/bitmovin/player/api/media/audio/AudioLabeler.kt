package com.bitmovin.player.api.media.audio

/**
 * Defines an interface to get the label of an audio track to be presented to the user.
 */
interface AudioLabeler {
    /**
     * Returns the label of the audio track to be presented to the user.
     *
     * @param audioTrack The audio track to get the label.
     * @return The label of the audio track to be presented to the user.
     */
    fun getAudioLabel(audioTrack: AudioTrack): String
}
