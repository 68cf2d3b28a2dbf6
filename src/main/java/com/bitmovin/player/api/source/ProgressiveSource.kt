package com.bitmovin.player.api.source

/**
 * A progressive media file.
 */
class ProgressiveSource(val url: String) {
    val type: SourceType = SourceType.Progressive
}
