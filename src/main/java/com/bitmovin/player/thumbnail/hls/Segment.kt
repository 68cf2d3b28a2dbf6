package com.bitmovin.player.thumbnail.hls

import com.bitmovin.player.util.Resolution

/**
 * An EXT-X-TILES tag: the size of one tile, the columns and rows of the image, and how long each
 * tile is shown, in seconds.
 */
internal data class TileInfo(val resolution: Resolution, val layout: Pair<Int, Int>, val duration: Double)

/**
 * An image of an image media playlist: where it starts and how long it lasts, in seconds, its
 * tiles, its URI as written, and whether it is an EXT-X-GAP.
 */
internal data class Segment(
    val start: Double,
    val duration: Double,
    val tileInfo: TileInfo?,
    val uri: String,
    val gap: Boolean,
)

/**
 * The tag values read so far for the next segment.
 */
internal data class SegmentInfo(
    var duration: Double = 0.0,
    var tileInfo: TileInfo? = null,
    var gap: Boolean = false,
)

/**
 * A tag lacks an attribute it needs.
 */
internal class MissingAttributeException(attribute: String) :
    IllegalArgumentException("Missing attribute $attribute")
