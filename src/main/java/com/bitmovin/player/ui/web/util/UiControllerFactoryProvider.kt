package com.bitmovin.player.ui.web.util

import android.content.Context
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.core.internal.InternalEventEmitter
import com.bitmovin.player.core.internal.vr.BitmovinSurfaceView
import com.bitmovin.player.ui.web.controller.UiController
import com.bitmovin.player.util.ScopeFactory

/**
 * Gives PlayerView the factory of its web UI controller and of its surface view.
 */
internal object UiControllerFactoryProvider {
    fun provide(): UiControllerFactory = UiControllerFactory()
}

/**
 * Creates the parts a PlayerView shows over and under its content.
 */
internal class UiControllerFactory {
    /**
     * The web UI over the view's content, for the view's current player. The UI's events are the
     * view's own (fullscreen, picture-in-picture), which the view emits itself.
     */
    @Suppress("UNUSED_PARAMETER")
    fun create(playerView: PlayerView, uiEventEmitter: InternalEventEmitter<Event>, scopeFactory: ScopeFactory): UiController =
        UiController(playerView, scopeFactory)

    /**
     * The surface view that shows the player's video.
     */
    fun create(context: Context, player: Player?): BitmovinSurfaceView = BitmovinSurfaceView(context, player)
}
