/*
 * Reads every remaining byte of the given stream into one array.
 */
package com.bitmovin.player.media.thumbnail

import java.io.InputStream

/**
 * Reads thumbnail files.
 */
internal object ThumbnailStreams {
    fun readBytes(inputStream: InputStream): ByteArray = inputStream.readBytes()
}
