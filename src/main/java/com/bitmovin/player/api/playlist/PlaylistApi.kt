package com.bitmovin.player.api.playlist

import com.bitmovin.player.api.source.Source

/**
 * The playlist currently loaded into a player.
 */
interface PlaylistApi {
    /**
     * The loaded sources in play order; empty while nothing is loaded.
     */
    val sources: List<Source>
}
