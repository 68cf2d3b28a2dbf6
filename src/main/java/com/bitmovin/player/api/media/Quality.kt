package com.bitmovin.player.api.media

/**
 * A rendition of a media type, such as a video or audio quality.
 */
interface Quality {
    val id: String
    val label: String?

    /**
     * The bitrate in bits per second.
     */
    val bitrate: Int
    val codec: String?
}
