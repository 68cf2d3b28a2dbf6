package com.bitmovin.player.api.media.thumbnail

import android.net.Uri

/**
 * Defines a thumbnail associated with a single frame
 * or a time range of a video content preview.
 *
 * @property start Defines the start time of this thumbnail.
 * @property end Defines the end time of this thumbnail.
 * @property x Defines the x coordinate of the background image in pixels.
 * @property y Defines the y coordinate of the background image in pixels.
 * @property width Defines the width of this thumbnail in pixels.
 * @property height Defines the height of this thumbnail in pixels.
 * @property uri Defines the URI of the thumbnail image.
 * @property text Defines the text of this thumbnail.
 */
data class Thumbnail(
    val start: Double,
    val end: Double,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val uri: Uri,
    val text: String,
)
