package com.bitmovin.player.vr.orientation

import com.bitmovin.player.config.vr.Vector3

/**
 * A source of turns of the viewing direction, such as the gyroscope or touch drags.
 */
interface OrientationProvider {
    /**
     * Receives the turns while this provider is enabled.
     */
    var listener: ((Vector3) -> Unit)?

    fun enable()

    fun disable()

    val isEnabled: Boolean
}
