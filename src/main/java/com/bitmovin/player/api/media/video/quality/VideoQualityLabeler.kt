/*
 * Single-method callback that derives a non-null string label from a VideoQuality.
 */
package com.bitmovin.player.api.media.video.quality

interface VideoQualityLabeler {
    fun getVideoQualityLabel(videoQuality: VideoQuality): String
}
