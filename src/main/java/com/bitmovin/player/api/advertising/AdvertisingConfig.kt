/*
 * Holds the ad schedule as a list of AdItem. It parcels the list as a count followed by each item,
 * and CREATOR reads back that many items in the same order.
 */
package com.bitmovin.player.api.advertising

import android.os.Parcel
import android.os.Parcelable

/**
 * The ad schedule, applied each time a source loads.
 */
data class AdvertisingConfig(val schedule: List<AdItem> = emptyList()) : Parcelable {
    /**
     * Lets callers pass the breaks one by one instead of as a list.
     */
    constructor(vararg schedule: AdItem) : this(schedule.toList())

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count is written first so createFromParcel knows how many items to read.
        out.writeInt(schedule.size)
        schedule.forEach { out.writeParcelable(it, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdvertisingConfig> {
            // A null item in the parcel makes the !! throw.
            override fun createFromParcel(parcel: Parcel) = AdvertisingConfig(
                List(parcel.readInt()) { parcel.readParcelable<AdItem>(AdItem::class.java.classLoader)!! },
            )

            override fun newArray(size: Int): Array<AdvertisingConfig?> = arrayOfNulls(size)
        }
    }
}
