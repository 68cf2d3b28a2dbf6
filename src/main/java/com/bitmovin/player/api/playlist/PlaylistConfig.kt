package com.bitmovin.player.api.playlist

import com.bitmovin.player.api.source.Source

/**
 * The sources a player plays one after another, in this order.
 */
class PlaylistConfig(val sources: List<Source>)
