/*
 * Turns WebVTT thumbnail bytes into Thumbnail objects. The injected WebvttDecoder yields cues, and
 * each cue's text becomes an image URI, resolved against the track URI, plus an optional region of
 * that image. Decoder errors and malformed cue text both come out as ParserException.
 */
package com.bitmovin.player.media.thumbnail.parser

import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.util.toUri
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.text.SubtitleDecoderException
import com.google.android.exoplayer2.text.webvtt.WebvttCueInfo
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder
import java.net.URI

private const val REGION = "#xywh="

/**
 * Reads thumbnails from WebVTT cues whose text is an image URI, optionally with a
 * "#xywh=x,y,width,height" region of that image. Without a region, position and size are 0.
 */
internal class DecoderThumbnailParser(private val decoder: WebvttDecoder) : ThumbnailParser {

    override fun parseThumbnails(bytes: ByteArray, uri: String): List<Thumbnail> {
        try {
            val trackUri = URI.create(uri)
            return decoder.decode(bytes, bytes.size).map { thumbnailOf(it, trackUri) }
        } catch (e: SubtitleDecoderException) {
            throw ParserException(e.message, e)
        } catch (e: IllegalArgumentException) {
            // NumberFormatException from toInt is an IllegalArgumentException, so bad numbers, a
            // wrong value count and a malformed track URI all end up here.
            throw ParserException("Invalid thumbnail cue: ${e.message}", e)
        }
    }

    private fun thumbnailOf(cueInfo: WebvttCueInfo, trackUri: URI): Thumbnail {
        val text = cueInfo.cue.text.toString().trim()
        val image = trackUri.resolve(text.substringBefore('#')).toString().toUri()
        // "a.jpg#xywh=10,20,160,90" gives [10, 20, 160, 90]; with no region, or an empty one, all
        // four values are 0.
        val region = text.substringAfter(REGION, "").takeIf { it.isNotEmpty() }
            ?.split(',')?.map { it.trim().toInt() }
            ?.also { require(it.size == 4) { "xywh needs four values: $text" } }
            ?: listOf(0, 0, 0, 0)
        // Cue times are in microseconds, so 2500000 becomes 2.5 seconds.
        return Thumbnail(
            cueInfo.startTimeUs / 1e6,
            cueInfo.endTimeUs / 1e6,
            region[0],
            region[1],
            region[2],
            region[3],
            image,
            text,
        )
    }
}
