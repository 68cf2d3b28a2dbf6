package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.util.Resolution
import kotlin.math.abs

/**
 * Finds a thumbnail within a [ThumbnailTrack] for a given position in seconds.
 */
internal object ThumbnailLookup {

    /**
     * Find a [Thumbnail] matching a position in seconds within a [ThumbnailTrack].
     *
     * @param track The thumbnail track
     * @param positionInSeconds Position in seconds
     * @return A [Thumbnail] matching the position in seconds, if available
     */
    fun findThumbnail(track: ThumbnailTrack?, positionInSeconds: Double): Thumbnail? {
        return findThumbnailAt(track, positionInSeconds)
    }

    /**
     * Find the [ThumbnailTrack] whose resolution is nearest to the provided one,
     * falling back to the first available track.
     *
     * @param thumbnailTracks List of the available thumbnail tracks
     * @param resolution At which resolution are the thumbnails wanted
     * @return The nearest matching [ThumbnailTrack]
     */
    fun findNearestTrack(
        thumbnailTracks: List<ThumbnailTrack>,
        resolution: Resolution,
    ): ThumbnailTrack? {
        return findNearestEntry(thumbnailTracks, resolution)
    }

    private fun findThumbnailAt(track: ThumbnailTrack?, positionInSeconds: Double): Thumbnail? {
        val thumbnails = track?.thumbnails ?: return null

        // 0 when the position lies within the thumbnail, otherwise the side the thumbnail is on
        val thumbnailIdx = thumbnails.binarySearch {
            // The search relies on the thumbnails being sorted by start time with no gaps between
            // matches, as the parser produces them. A negative result means no thumbnail covers
            // the position, and the method then returns null.
            when {
                it.start <= positionInSeconds && it.end >= positionInSeconds -> 0
                it.start > positionInSeconds -> 1
                else -> -1
            }
        }

        return if (thumbnailIdx >= 0) selectThumbnail(thumbnailIdx, thumbnails, positionInSeconds) else null
    }

    private fun manhattanDistance(p1: Resolution, p2: Resolution): Int {
        // Distance between two sizes, for example 320x180 against 160x90 gives 160 + 90 = 250.
        return abs(p1.width - p2.width) + abs(p1.height - p2.height)
    }

    private fun selectThumbnail(index: Int, thumbnails: List<Thumbnail>, positionInSeconds: Double): Thumbnail {
        // Both ends are inclusive, so a position equal to one thumbnail's end and the next one's
        // start matches both. The earlier thumbnail wins, for example position 5 with [0,5] and
        // [5,10] returns [0,5]. Only one step back is checked.
        if (index > 0 && thumbnails[index - 1].end >= positionInSeconds) {
            return thumbnails[index - 1]
        }

        return thumbnails[index]
    }

    private fun findNearestEntry(
        thumbnailTracks: List<ThumbnailTrack>,
        resolution: Resolution,
    ): ThumbnailTrack? {
        // Only Entry tracks are ranked, and ties keep the first one listed. With no Entry the
        // first track of any kind is used, and an empty list gives null.
        return thumbnailTracks
            .filterIsInstance<ThumbnailTrack.Entry>()
            .minByOrNull { manhattanDistance(it.resolution, resolution) } ?: thumbnailTracks.firstOrNull()
    }
}
