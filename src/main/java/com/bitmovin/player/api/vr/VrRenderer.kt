package com.bitmovin.player.api.vr

import com.bitmovin.player.config.vr.ViewingDirection

/**
 * Draws VR content; the player hands it the direction to show.
 */
interface VrRenderer {
    /**
     * The direction the renderer shows.
     */
    var viewingDirection: ViewingDirection
}
