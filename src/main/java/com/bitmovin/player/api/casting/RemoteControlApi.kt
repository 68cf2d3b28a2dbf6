package com.bitmovin.player.api.casting

/**
 * Cast session control. Check isCastAvailable before calling castVideo to open device selection.
 */
interface RemoteControlApi {
    /**
     * Opens the cast device selection overlay for connecting to a receiver.
     */
    fun castVideo()

    /**
     * Closes the connection to the current Cast device.
     */
    fun castStop()

    /**
     * Returns whether the cast session should be active or not.
     */
    fun isCasting() : Boolean

    /**
     * Returns whether casting is available.
     */
    fun isCastAvailable() : Boolean
}
