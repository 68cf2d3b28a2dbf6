package com.bitmovin.player.api.buffer

/**
 * Type of buffer that can be managed.
 *
 * @see ForwardDuration
 * @see BackwardDuration
 */
enum class BufferType {
    /**
     * Amount of media that will be buffered ahead of the current playback position.
     */
    ForwardDuration,

    /**
     * Amount of media that will be buffered behind the current playback position.
     */
    BackwardDuration
}
