/*
 * Turns a SourceItem into an ExoPlayer MediaItem. It picks the URL and the MIME type that match
 * the item's source type. toMediaItem combines both and adds stream keys when they are given.
 */
package com.bitmovin.player.util

import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.StreamKey

fun SourceItem.getStreamMimeType(): String =
    when (type) {
        MediaSourceType.HLS -> MimeType.Hls.mimeType
        MediaSourceType.DASH -> MimeType.Dash.mimeType
        MediaSourceType.SMOOTH -> MimeType.SmoothStreaming.mimeType
        // Any other type also falls back to the MP4 MIME type, whereas getUrl throws for it.
        MediaSourceType.PROGRESSIVE -> MimeType.Progressive.Mp4.mimeType
        else -> MimeType.Progressive.Mp4.mimeType
    }

fun SourceItem.getUrl(): String =
    when (type) {
        // The source config matching the type must be set, or !! throws a NullPointerException.
        MediaSourceType.HLS -> hlsSource!!.url
        MediaSourceType.DASH -> dashSource!!.url
        MediaSourceType.SMOOTH -> smoothSource!!.url
        // Only the first progressive source is used, and an empty list throws
        // NoSuchElementException.
        MediaSourceType.PROGRESSIVE -> progressiveSources!!.first().url
        else -> throw java.lang.IllegalArgumentException("Undefined type on SourceItem")
    }

fun SourceItem.toMediaItem(streamKeys: List<StreamKey>?): MediaItem =
    MediaItem.Builder()
        .setUri(getUrl())
        .setMimeType(getStreamMimeType())
        .apply {
            // With null keys, the builder keeps its default stream keys.
            if (streamKeys != null)
                setStreamKeys(streamKeys)
        }
        .build()
