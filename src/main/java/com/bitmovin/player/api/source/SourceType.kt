package com.bitmovin.player.api.source

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Represents the different types of MediaSources supported by the Bitmovin Mobile Player.
 */
@Parcelize
enum class SourceType : Parcelable {
    /**
     * The MPEG-DASH SourceType
     */
    Dash,
    /**
     * The HLS SourceType
     */
    Hls,
    /**
     * The Microsoft Smooth Streaming SourceType
     */
    Smooth,
    /**
     * The progressive SourceType.
     */
    Progressive;
}
