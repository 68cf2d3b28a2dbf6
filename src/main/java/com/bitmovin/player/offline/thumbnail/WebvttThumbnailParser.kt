/*
 * Adapts a thumbnail parser to ExoPlayer's ParsingLoadable.Parser, so a loadable can turn a loaded
 * stream into a list of thumbnails, decoding WebVTT unless another parser is given.
 */
package com.bitmovin.player.offline.thumbnail

import android.net.Uri
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.media.thumbnail.ThumbnailStreams
import com.bitmovin.player.media.thumbnail.parser.DecoderThumbnailParser
import com.bitmovin.player.media.thumbnail.parser.ThumbnailParser
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import com.google.android.exoplayer2.upstream.ParsingLoadable
import java.io.InputStream

/**
 * Parses thumbnails, from WebVTT by default.
 */
internal class WebvttThumbnailParser(
    private val parser: ThumbnailParser = DecoderThumbnailParser(WebvttDecoder())
) : ParsingLoadable.Parser<List<Thumbnail>> {

    override fun parse(uri: Uri, inputStream: InputStream): List<Thumbnail> {
        // The whole stream is read into a byte array before parsing, and the source URI is passed
        // along as a string.
        return parser.parseThumbnails(ThumbnailStreams.readBytes(inputStream), uri.toString())
    }
}
