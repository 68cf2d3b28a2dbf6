package com.bitmovin.player.api.event

/**
 * An informational event, carrying a message only.
 */
interface InfoEvent {
    val message: String
}
