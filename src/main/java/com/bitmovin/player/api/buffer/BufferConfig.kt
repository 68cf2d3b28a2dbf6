/*
 * Holds buffer settings (a nested per-media config and two thresholds) and writes them to an
 * Android Parcel and back in one fixed order.
 */
package com.bitmovin.player.api.buffer

import android.os.Parcel
import android.os.Parcelable

data class BufferConfig(
    var audioAndVideo: BufferMediaTypeConfig = BufferMediaTypeConfig(),
    var startupThreshold: Double = 2.5,
    var restartThreshold: Double = 5.0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested config is written inline first, then the two doubles; createFromParcel reads
        // in this same order, so both sides must change together.
        audioAndVideo.writeToParcel(parcel, flags)
        parcel.writeDouble(startupThreshold)
        parcel.writeDouble(restartThreshold)
    }

    companion object CREATOR : Parcelable.Creator<BufferConfig> {
        override fun createFromParcel(parcel: Parcel): BufferConfig {
            return BufferConfig(
                BufferMediaTypeConfig.createFromParcel(parcel),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BufferConfig?> {
            return arrayOfNulls(size)
        }
    }
}
