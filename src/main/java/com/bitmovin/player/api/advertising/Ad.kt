package com.bitmovin.player.api.advertising

/**
 * An ad that plays.
 */
interface Ad {
    /**
     * The URL of the ad's media.
     */
    val mediaFileUrl: String?
}
