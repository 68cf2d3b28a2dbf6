package com.bitmovin.player.api.source

/**
 * An adaptive streaming source: its URL and the type that goes with it.
 */
abstract class AdaptiveSource(val url: String, val type: SourceType)
