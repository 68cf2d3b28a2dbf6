package com.bitmovin.player.api.media.audio.quality

import com.bitmovin.player.api.media.Quality

/**
 * A class representing an audio quality.
 *
 * @property id The ID of the quality.
 * @property label The label of the quality.
 * @property bitrate The bitrate of the quality.
 * @property codec The codec used by the quality.
 */
data class AudioQuality(
    override val id: String,
    override val label: String?,
    override val bitrate: Int,
    override val codec: String?,
) : Quality
