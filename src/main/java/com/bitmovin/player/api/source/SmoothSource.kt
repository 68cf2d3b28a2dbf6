package com.bitmovin.player.api.source

/**
 * An adaptive source of type [SourceType.Smooth].
 */
class SmoothSource(url: String) : AdaptiveSource(url, SourceType.Smooth)
