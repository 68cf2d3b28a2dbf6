package com.bitmovin.player.api.source

/**
 * An adaptive source of type [SourceType.Hls].
 */
class HLSSource(url: String) : AdaptiveSource(url, SourceType.Hls)
