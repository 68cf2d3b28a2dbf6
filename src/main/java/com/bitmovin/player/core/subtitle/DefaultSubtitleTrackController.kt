package com.bitmovin.player.core.subtitle

import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.media.subtitle.Cue
import com.bitmovin.player.api.media.subtitle.SubtitleTrackController

/**
 * Turns the cues of one subtitle track into PlayerEvent.CueEnter and CueExit. The player binds
 * emit while the track is selected; unbound, cues go nowhere.
 */
class DefaultSubtitleTrackController : SubtitleTrackController {
    @Transient
    internal var emit: ((PlayerEvent) -> Unit)? = null

    override fun cueEnter(cue: Cue) {
        emit?.invoke(PlayerEvent.CueEnter(cue))
    }

    override fun cueExit(cue: Cue) {
        emit?.invoke(PlayerEvent.CueExit(cue))
    }
}
