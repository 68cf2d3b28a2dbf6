package com.bitmovin.player.api.casting

/**
 * Configuration class for the specific options to be set in the Google Cast SDK for various media types.
 * @property mediaType type of media that will be set to the Google Cast SDK. Defaults to
 * [GoogleCastMediaType.Generic].
 */
data class GoogleCastMediaInfoConfig(
    val mediaType: GoogleCastMediaType = GoogleCastMediaType.Generic
)
