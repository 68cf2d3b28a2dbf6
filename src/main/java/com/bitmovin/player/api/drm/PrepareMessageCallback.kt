package com.bitmovin.player.api.drm

/**
 * Can be used to customize the underlying message that is being sent to the license server.
 */
public fun interface PrepareMessageCallback {

    /**
     * Method that can be overridden to prepare the underlying drm message.
     */
    public fun prepareMessage(keyMessage: ByteArray): ByteArray
}
