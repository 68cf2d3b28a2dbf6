package com.bitmovin.player.api.ui

/**
 * Controls the fullscreen mode.
 */
interface FullscreenHandler {
    /**
     * Check if the activity is already in fullscreen mode.
     *
     * @return true if the activity is in fullscreen mode, false otherwise.
     */
    fun isFullscreen(): Boolean

    /**
     * Enter fullscreen mode.
     */
    fun onFullscreenRequested()

    /**
     * Leave fullscreen mode.
     */
    fun onFullscreenExitRequested()

    /**
     * Indicate that the player was released.
     * FullscreenHandler shall cleanup its resources if necessary.
     */
    fun onDestroy()

    /**
     * Indicate that the player was paused.
     */
    fun onPause()

    /**
     * Indicate that the player was resumed.
     */
    fun onResume()
}
