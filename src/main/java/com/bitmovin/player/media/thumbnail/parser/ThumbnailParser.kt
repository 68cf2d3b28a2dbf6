package com.bitmovin.player.media.thumbnail.parser

import com.bitmovin.player.api.media.thumbnail.Thumbnail

/**
 * Turns a thumbnail file into thumbnails.
 */
internal interface ThumbnailParser {

    /**
     * The thumbnails in bytes, the file at uri, against which relative image URIs resolve.
     * Throws a ParserException when the file cannot be read.
     */
    fun parseThumbnails(bytes: ByteArray, uri: String): List<Thumbnail>
}
