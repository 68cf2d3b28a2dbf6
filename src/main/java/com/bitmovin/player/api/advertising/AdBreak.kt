package com.bitmovin.player.api.advertising

/**
 * A break in content during which ads play.
 */
interface AdBreak {
    val id: String

    /**
     * The content time in seconds at which the break plays.
     */
    val scheduleTime: Double

    val ads: List<Ad>
}
