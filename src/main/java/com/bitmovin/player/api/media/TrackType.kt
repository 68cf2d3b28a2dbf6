/*
 * Enumerates track kinds; @Parcelize generates the parcel code.
 */
package com.bitmovin.player.api.media

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class TrackType : Parcelable {
    Audio,
    Text,
    Thumbnail,
}
