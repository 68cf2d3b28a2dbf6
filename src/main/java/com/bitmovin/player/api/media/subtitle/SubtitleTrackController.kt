package com.bitmovin.player.api.media.subtitle

/**
 * The [SubtitleTrackController] controls the lifecycle of a subtitle cue.
 *
 * You must inform the controller when a cue enters the display and when a cue leaves it
 * using the [cueEnter] and [cueExit] methods.
 */
interface SubtitleTrackController {

    /**
     * Notifies the controller that a cue has entered the display.
     *
     * @param cue the cue that has entered the display.
     */
    fun cueEnter(cue: Cue)

    /**
     * Notifies the controller that a cue is leaving the display.
     *
     * @param cue the cue that is leaving the display.
     */
    fun cueExit(cue: Cue)
}
