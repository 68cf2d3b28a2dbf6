package com.bitmovin.player.api.vr

import android.view.Surface

/**
 * Listener for {@link android.view.Surface} events.
 */
fun interface BitmovinSurfaceListener {
    /**
     * Dispatched when the Surface changes.
     *
     * @param surface The current surface.
     */
    fun onSurfaceChanged(surface: Surface?)
}
