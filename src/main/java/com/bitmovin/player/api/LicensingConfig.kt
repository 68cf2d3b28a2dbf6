package com.bitmovin.player.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Licensing settings of a player. It has none to set on this path.
 */
class LicensingConfig : Parcelable {
    override fun equals(other: Any?) = other is LicensingConfig

    override fun hashCode() = 0

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LicensingConfig> {
            override fun createFromParcel(parcel: Parcel) = LicensingConfig()

            override fun newArray(size: Int): Array<LicensingConfig?> = arrayOfNulls(size)
        }
    }
}
