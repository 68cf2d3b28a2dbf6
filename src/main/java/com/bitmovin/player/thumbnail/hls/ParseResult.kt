package com.bitmovin.player.thumbnail.hls

import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.thumbnail.Thumbnail

/**
 * The thumbnails of an image media playlist, or the warning that reports why it was not read.
 */
internal sealed class ParseResult {
    data class ParseSuccess(val thumbnails: List<Thumbnail>) : ParseResult()

    data class ParseFailure(val warning: SourceEvent.Warning) : ParseResult()
}
