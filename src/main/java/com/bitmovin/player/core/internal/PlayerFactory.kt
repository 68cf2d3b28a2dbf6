/*
 * Maps the public creation calls to their concrete classes: a player gets the context and its
 * config, while a source gets only its config, and the object keeps no state.
 */
package com.bitmovin.player.core.internal

import android.content.Context
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig

/**
 * Creates the implementations behind Player.create and Source.create.
 */
internal object PlayerFactory {
    fun create(context: Context, playerConfig: PlayerConfig): Player = BitmovinPlayer(context, playerConfig)

    fun createSource(sourceConfig: SourceConfig): Source = DefaultSource(sourceConfig)
}
