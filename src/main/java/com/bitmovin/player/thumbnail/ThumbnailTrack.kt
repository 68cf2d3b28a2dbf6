package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.util.Resolution

/**
 * The thumbnails of a source, sorted by start time, in which ThumbnailLookup finds the one for a
 * time.
 */
internal sealed class ThumbnailTrack {
    abstract val thumbnails: List<Thumbnail>

    /**
     * The thumbnails of one HLS image stream and the resolution that stream declares.
     */
    data class Entry(override val thumbnails: List<Thumbnail>, val resolution: Resolution) : ThumbnailTrack()

    /**
     * The thumbnails of a WebVTT thumbnail track, which declares no resolution.
     */
    data class Webvtt(override val thumbnails: List<Thumbnail>) : ThumbnailTrack()
}
