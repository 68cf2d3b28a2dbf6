package com.bitmovin.player.api.casting

import com.bitmovin.player.api.source.SourceConfig

/**
 * Gives the cast media info settings for a source that is cast.
 */
fun interface ConfigureMediaInfoCallback {
    fun configureMediaInfo(sourceConfig: SourceConfig): GoogleCastMediaInfoConfig
}
