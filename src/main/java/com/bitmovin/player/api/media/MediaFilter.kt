package com.bitmovin.player.api.media

/**
 * Filter applied during the matching of findable media objects and media objects available on the player.
 */
enum class MediaFilter {
    /**
     * When a media object with a matching ID is found, match it.
     */
    Strict,

    /**
     * When a media object with a matching ID is found, match it.
     * If none is found, try to match based on one or multiple similar properties.
     */
    Loose,

    /**
     * Return the media object without filtering or altering its properties.
     */
    None
}
