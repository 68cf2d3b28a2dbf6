package com.bitmovin.player.ui.web.controller

import android.view.View
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent

/**
 * Covers the content with the shutter view while a source has no picture yet: from its load until
 * the player reports the first rendered frame, or, with StyleConfig.isHideFirstFrame, until
 * playback starts.
 */
internal class ShutterViewController(player: Player?, private val shutterView: View) {
    private var player: Player? = null

    init {
        setPlayer(player)
    }

    fun setPlayer(player: Player?) {
        this.player?.apply {
            off(SourceEvent.Load::class, ::onSourceLoad)
            off(PlayerEvent.RenderFirstFrame::class, ::onRenderFirstFrame)
            off(PlayerEvent.Playing::class, ::onPlaying)
        }
        this.player = player
        shutterView.visibility = View.VISIBLE
        player?.apply {
            on(SourceEvent.Load::class, ::onSourceLoad)
            on(PlayerEvent.RenderFirstFrame::class, ::onRenderFirstFrame)
            on(PlayerEvent.Playing::class, ::onPlaying)
        }
    }

    private fun onSourceLoad(event: SourceEvent.Load) {
        shutterView.visibility = View.VISIBLE
    }

    private fun onRenderFirstFrame(event: PlayerEvent.RenderFirstFrame) {
        if (player?.config?.styleConfig?.isHideFirstFrame != true) {
            shutterView.visibility = View.INVISIBLE
        }
    }

    private fun onPlaying(event: PlayerEvent.Playing) {
        shutterView.visibility = View.INVISIBLE
    }
}
