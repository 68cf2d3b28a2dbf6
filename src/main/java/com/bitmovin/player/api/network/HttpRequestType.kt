/*
 * Maps each kind of player HTTP request to a slash-separated category label, which toString
 * returns in place of the constant name.
 */
package com.bitmovin.player.api.network

enum class HttpRequestType(private val type: String) {
    ManifestDash("manifest/dash"),
    ManifestHlsMaster("manifest/hls/master"),
    ManifestHlsVariant("manifest/hls/variant"),
    ManifestSmooth("manifest/smooth"),

    MediaProgressive("media/progressive"),
    MediaAudio("media/audio"),
    MediaVideo("media/video"),
    MediaSubtitles("media/subtitles"),
    MediaThumbnails("media/thumbnails"),

    DrmLicenseWidevine("drm/license/widevine"),

    KeyHlsAes("key/hls/aes"),

    Unknown("unknown");

    /**
     * Returns the label, so MediaVideo prints as "media/video".
     */
    override fun toString(): String {
        return type
    }
}
