package com.bitmovin.player.api.advertising

/**
 * The points an ad passes as it plays.
 */
enum class AdQuartile {
    FirstQuartile,
    MidPoint,
    ThirdQuartile,
}
