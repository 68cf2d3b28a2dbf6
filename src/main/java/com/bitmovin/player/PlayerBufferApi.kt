package com.bitmovin.player

import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.model.MediaType
import com.bitmovin.player.model.buffer.BufferLevel
import com.bitmovin.player.model.buffer.BufferType

/**
 * Every BufferApi call is forwarded unchanged to the owning BitmovinPlayer.
 */
class PlayerBufferApi(private val bitmovinPlayer: BitmovinPlayer) : BufferApi {

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        return bitmovinPlayer.bufferApiGetLevel(type, media)
    }

    override fun setTargetLevel(type: BufferType, targetLevel: Double) {
        bitmovinPlayer.bufferApiSetTargetLevel(type, targetLevel)
    }
}
