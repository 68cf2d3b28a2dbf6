package com.bitmovin.player.api.ui

/**
 * Controls the Picture-in-Picture mode.
 */
interface PictureInPictureHandler {
    /**
     * Switch to Picture-in-Picture mode.
     */
    fun enterPictureInPicture()

    /**
     * Exit from Picture-in-Picture mode.
     */
    fun exitPictureInPicture()

    /**
     * Determine if the activity is already in Picture-in-Picture mode.
     *
     * @return true if the activity is in Picture-in-Picture mode, false otherwise.
     */
    fun isPictureInPicture(): Boolean

    /**
     * Checks if Picture-in-Picture is available for the Activity.
     *
     * @return true if the Picture-in-Picture is available for the activity. false if not
     */
    fun isPictureInPictureAvailable(): Boolean
}
