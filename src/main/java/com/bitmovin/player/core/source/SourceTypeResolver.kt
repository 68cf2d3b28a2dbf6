package com.bitmovin.player.core.source

import com.bitmovin.player.api.source.SourceType

/**
 * Works out the source type a URL implies from its path.
 */
object SourceTypeResolver {
    /**
     * .mpd is DASH, .m3u8 HLS, .ism or .isml (with or without /Manifest) Smooth; anything else is
     * progressive. Case, query and fragment are ignored.
     */
    @JvmStatic
    fun fromUrl(url: String): SourceType {
        val path = url.substringBefore('#').substringBefore('?').lowercase().removeSuffix("/manifest")
        return when {
            path.endsWith(".mpd") -> SourceType.Dash
            path.endsWith(".m3u8") -> SourceType.Hls
            path.endsWith(".ism") || path.endsWith(".isml") -> SourceType.Smooth
            else -> SourceType.Progressive
        }
    }
}
