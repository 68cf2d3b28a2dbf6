package com.bitmovin.player.api.buffer

import com.bitmovin.player.api.media.MediaType

/**
 * Buffer level representation class.
 */
data class BufferLevel(
    val level: Double = -1.0,
    val targetLevel: Double = -1.0,
    val media: MediaType,
    val type: BufferType
)
