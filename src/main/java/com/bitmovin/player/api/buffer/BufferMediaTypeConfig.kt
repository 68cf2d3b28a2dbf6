/*
 * Holds a single forward buffer duration, 50.0 by default, and sends it through an Android Parcel
 * as one double.
 */
package com.bitmovin.player.api.buffer

import android.os.Parcel
import android.os.Parcelable

data class BufferMediaTypeConfig(
    var forwardDuration: Double = 50.0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This must stay the only value written, because BufferConfig writes this config inline
        // and reads its own doubles right after it.
        parcel.writeDouble(forwardDuration)
    }

    companion object CREATOR : Parcelable.Creator<BufferMediaTypeConfig> {
        override fun createFromParcel(parcel: Parcel): BufferMediaTypeConfig {
            return BufferMediaTypeConfig(
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<BufferMediaTypeConfig?> {
            return arrayOfNulls(size)
        }
    }
}
