package com.bitmovin.player.api.media.video.quality

/**
 * What a [VideoAdaptation] decides on: the quality the player would pick.
 */
data class VideoAdaptationData(val suggested: VideoQuality)
