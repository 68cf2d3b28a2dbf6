package com.bitmovin.player.ui.web.event

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.vr.VrContentType

/**
 * Tells whether a playlist transition changes what the surface view must show: the plain surface
 * or the VR view, and which VR content.
 */
internal object PlaylistTransitionChecker {
    fun isRelevant(event: PlayerEvent.PlaylistTransition): Boolean =
        event.from.vrContentType != event.to.vrContentType

    private val Source.vrContentType get() = config.vrConfig.vrContentType ?: VrContentType.None
}
