/*
 * Exposes buffer level queries and target level settings by handing each call straight to the
 * matching BitmovinPlayer method, adding no checks or state of its own.
 */
package com.bitmovin.player

import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.media.MediaType

class PlayerBufferApi(private val bitmovinPlayer: BitmovinPlayer) : BufferApi {

    override fun getLevel(type: BufferType, media: MediaType): BufferLevel {
        return bitmovinPlayer.bufferApiGetLevel(type, media)
    }

    override fun setTargetLevel(type: BufferType, targetLevel: Double) {
        bitmovinPlayer.bufferApiSetTargetLevel(type, targetLevel)
    }
}
