/*
 * Single-method callback that takes video adaptation data and returns a string.
 */
package com.bitmovin.player.api.media.video.quality

interface VideoAdaptation {
    fun onVideoAdaptation(data: VideoAdaptationData): String
}
