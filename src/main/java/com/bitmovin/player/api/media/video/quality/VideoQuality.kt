package com.bitmovin.player.api.media.video.quality

import com.bitmovin.player.api.media.Quality

/**
 *  Description of a video quality.
 */
public data class VideoQuality(
    // The unique id of this video quality.
    override val id: String,
    // The label of this video quality as displayed in the player's UI.
    override val label: String?,
    // The bitrate of this video quality in bits per second.
    override val bitrate: Int,
    // The codec used by this video quality.
    override val codec: String?,
    // The frame rate of this quality in frames per second.
    val frameRate: Float,
    // The input width of this video quality in pixels.
    val width: Int,
    // The input height of this video quality in pixels.
    val height: Int
) : Quality
