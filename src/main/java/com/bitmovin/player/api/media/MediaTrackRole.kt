/*
 * Describes one media track role as a scheme URI plus an optional value and id. It is Parcelable,
 * writing and reading those strings in a fixed order.
 */
package com.bitmovin.player.api.media

import android.os.Parcel
import android.os.Parcelable

data class MediaTrackRole(
    val schemeIdUri: String,
    val value: String? = null,
    val id: String? = null,
) : Parcelable {
    /**
     * A null scheme URI read from the parcel becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        schemeIdUri = parcel.readString().orEmpty(),
        value = parcel.readString(),
        id = parcel.readString(),
    )

    /**
     * The write order must match the read order in the parcel constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(schemeIdUri)
        parcel.writeString(value)
        parcel.writeString(id)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaTrackRole> = object : Parcelable.Creator<MediaTrackRole> {
            override fun createFromParcel(parcel: Parcel): MediaTrackRole {
                return MediaTrackRole(parcel)
            }

            override fun newArray(size: Int): Array<MediaTrackRole?> {
                return arrayOfNulls(size)
            }
        }
    }
}
