package com.bitmovin.player.api.event.data

/**
 * What playback hands to a cast device while the player waits for it.
 */
class CastPayload
