/*
 * Makes a source string and a LiveSynchronizationMethod transferable through an Android Parcel.
 * writeToParcel writes the source, then has the method write itself; CREATOR reads back in that
 * same order, so both sides must change together.
 */
package com.bitmovin.player.api.live

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration for low latency synchronization methods.
 *
 * @property source Source used for synchronization
 * @property method Synchronization method
 */
data class SynchronizationConfigEntry(val source: String, val method: LiveSynchronizationMethod) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(source)
        // The method's fields follow the string directly, with no marker or length before them.
        method.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<SynchronizationConfigEntry> {
            override fun createFromParcel(parcel: Parcel): SynchronizationConfigEntry {
                // The `!!` throws if a null string was read here.
                return SynchronizationConfigEntry(
                    parcel.readString()!!,
                    LiveSynchronizationMethod.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<SynchronizationConfigEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
