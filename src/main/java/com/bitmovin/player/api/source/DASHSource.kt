package com.bitmovin.player.api.source

/**
 * An adaptive source of type [SourceType.Dash].
 */
class DASHSource(url: String) : AdaptiveSource(url, SourceType.Dash)
