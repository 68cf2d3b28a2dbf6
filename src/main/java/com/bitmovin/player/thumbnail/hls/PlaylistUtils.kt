/*
 * Turns the lines of an HLS thumbnail playlist into thumbnails. Tag lines are parsed into a tile
 * layout, a segment duration or a playlist type, and each parsed segment is expanded into one or
 * more Thumbnail regions of its image. Relative image URIs are resolved against a directory
 * derived with getDirectory.
 */
package com.bitmovin.player.thumbnail.hls

import android.net.Uri
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.util.Resolution
import com.bitmovin.player.util.toUri

private fun Uri.directory(): Uri {
    val index = this.toString().lastIndexOf("/")
    return (if (index < 0) "" else toString().substring(0..index)).toUri()
}

/**
 * Absolute URIs are returned unchanged. For relative ones only the path is appended to the base,
 * so a query or fragment on the relative URI is not carried over.
 */
private fun Uri.resolveRelative(baseUri: Uri): Uri {
    return if (isAbsolute) {
        this
    } else {
        baseUri.buildUpon().appendEncodedPath(this.path).build()
    }
}

internal object PlaylistUtils {
    const val HLS_PLAYLIST_HEADER = "#EXTM3U"

    const val TAG_PLAYLIST_TYPE = "#EXT-X-PLAYLIST-TYPE"
    const val TAG_END_LIST = "#EXT-X-ENDLIST"
    const val TAG_INF = "#EXTINF"
    const val TAG_TILES = "#EXT-X-TILES"
    const val TAG_GAP = "#EXT-X-GAP"

    const val VOD_PLAYLIST = 1

    fun parseTileInfo(line: String): TileInfo {
        return parseTileAttributes(line)
    }

    fun getDirectory(uri: Uri): Uri {
        return uri.directory()
    }

    fun resolveUri(uri: Uri, baseUri: Uri): Uri {
        return uri.resolveRelative(baseUri)
    }

    fun getThumbnails(segment: Segment, resolution: Resolution, baseUri: Uri): List<Thumbnail> {
        return createThumbnails(segment, resolution, baseUri)
    }

    fun parseDuration(line: String): Double {
        return parseExtInfDuration(line)
    }

    fun parsePlaylistType(line: String): Int {
        return parsePlaylistTypeValue(line)
    }

    /**
     * RESOLUTION, LAYOUT and DURATION are all required, and a missing one throws
     * MissingAttributeException naming it. LAYOUT yields its first and last items as a pair, which
     * createThumbnails reads as columns and rows.
     */
    private fun parseTileAttributes(line: String): TileInfo {
        val attributes = attributes(clean(line))

        val resolution = attributes["RESOLUTION"]
            ?.let { resolution(it) }
            ?: throw MissingAttributeException("RESOLUTION")

        val layout = attributes["LAYOUT"]
            ?.let { list(it) }
            ?.let { size -> size.first().toInt() to size.last().toInt() }
            ?: throw MissingAttributeException("LAYOUT")

        val duration = attributes["DURATION"]
            ?.toDouble()
            ?: throw MissingAttributeException("DURATION")

        return TileInfo(resolution, layout, duration)
    }

    private fun parseExtInfDuration(line: String): Double {
        return line
            .split(",")
            .first()
            .let { clean(it) }
            .toDouble()
    }

    private fun parsePlaylistTypeValue(line: String): Int {
        return when (clean(line)) {
            "VOD" -> VOD_PLAYLIST
            "EVENT" -> 2
            else -> 0
        }
    }

    private fun createThumbnails(segment: Segment, resolution: Resolution, baseUri: Uri): List<Thumbnail> {
        if (segment.gap) {
            return emptyList()
        }
        val uri = segment.uri.toUri().resolveRelative(baseUri)

        return buildList {
            // Without tile info, the whole image becomes one thumbnail at the origin that spans
            // the segment and is sized by the stream resolution.
            segment.tileInfo?.let {
                var duration = 0.0
                // Tiles are emitted row by row, left to right, and each starts where the previous
                // one ended. With start 10, duration 9, tile duration 2 and a 3x2 layout, five
                // tiles start at 10, 12, 14, 16 and 18, and the last ends at 20. If the grid runs
                // out first, every tile is emitted.
                rows@ for (i in 0 until it.layout.second) {
                    for (j in 0 until it.layout.first) {
                        add(Thumbnail(
                            (segment.start + duration),
                            segment.start + duration + it.duration,
                            j * it.resolution.width,
                            i * it.resolution.height,
                            it.resolution.width,
                            it.resolution.height,
                            uri,
                            uri.toString(),
                        ))
                        duration += it.duration
                        // Stop once the tiles cover the whole segment
                        if (duration >= segment.duration) {
                            break@rows
                        }
                    }
                }
            }
                ?: add(
                    Thumbnail(
                        segment.start,
                        (segment.start + segment.duration),
                        0,
                        0,
                        resolution.width,
                        resolution.height,
                        uri,
                        uri.toString(),
                    ),
                )
        }
    }
}
