package com.bitmovin.player.api.ui

import com.bitmovin.player.api.Player
import com.bitmovin.player.ui.CustomMessageHandler

/**
 * The view side of a player: fullscreen, picture-in-picture, the UI, scaling and the poster.
 */
interface UserInterfaceApi {
    /**
     * The player shown; null while none is attached.
     */
    var player: Player?

    val isFullscreen: Boolean
    val isPictureInPicture: Boolean
    val isPictureInPictureAvailable: Boolean

    /**
     * Whether the player UI shows.
     */
    var isUiVisible: Boolean

    /**
     * How the video fills the view.
     */
    var scalingMode: ScalingMode

    fun enterFullscreen()
    fun exitFullscreen()
    fun enterPictureInPicture()
    fun exitPictureInPicture()

    /**
     * Sets the handler that exchanges custom messages with the UI; null removes it.
     */
    fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?)

    /**
     * Shows the poster at url; keepPersistent keeps it on while content plays.
     */
    fun setPosterImage(url: String?, keepPersistent: Boolean)
}
