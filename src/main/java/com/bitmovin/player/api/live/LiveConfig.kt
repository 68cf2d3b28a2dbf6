package com.bitmovin.player.api.live

import android.os.Parcel
import android.os.Parcelable

/**
 * Settings for live streams.
 *
 * @property synchronization the time servers a live stream's clock is synchronised with.
 */
data class LiveConfig(
    var synchronization: List<SynchronizationConfigEntry> = emptyList(),
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeTypedList(synchronization)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveConfig> {
            override fun createFromParcel(parcel: Parcel) =
                LiveConfig(parcel.createTypedArrayList(SynchronizationConfigEntry.CREATOR)!!)

            override fun newArray(size: Int): Array<LiveConfig?> = arrayOfNulls(size)
        }
    }
}
