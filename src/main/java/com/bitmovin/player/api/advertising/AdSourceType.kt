package com.bitmovin.player.api.advertising

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The kinds of ad media the player plays itself.
 */
@Parcelize
enum class AdSourceType : Parcelable {
    /**
     * A progressive media file, played through the player's own engine.
     */
    Progressive,
}
