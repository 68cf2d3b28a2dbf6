package com.bitmovin.player.cast

/**
 * The version of the receiver application the cast manager talks to. It picks the default
 * receiver, its message namespace and the form of metadata messages.
 */
enum class GoogleCastReceiverVersion {
    V2,
    V3,
}
