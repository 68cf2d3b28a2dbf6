package com.bitmovin.player.api.buffer

import com.bitmovin.player.api.media.MediaType

/**
 * Levels are in seconds. getLevel is per buffer type and media type, but setTargetLevel takes only
 * a buffer type, so it applies across media.
 */
interface BufferApi {
    /**
     * Returns the current buffer size.
     * @param type - the type of the buffer you want to get the length of.
     * @param media - the media type of the buffer you want to get the length of.
     */
    fun getLevel(type: BufferType, media: MediaType): BufferLevel

    /**
     * Sets the desired target level of the buffer. This level overrides any default value set for media type.
     * @param type - the buffer you want to set the target level for.
     * @param value - the target level of the buffer in seconds.
     */
    fun setTargetLevel(type: BufferType, value: Double)
}
