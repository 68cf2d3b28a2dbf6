/*
 * Holds the yaw and pitch limits of the VR viewing window in degrees, and makes them Parcelable by
 * writing the four doubles by hand.
 */
package com.bitmovin.player.api.vr

import android.os.Parcel
import android.os.Parcelable

/**
 * The limits of the viewing direction, in degrees.
 */
data class VrViewingWindowConfig(
    var minYaw: Double = 0.0,
    var maxYaw: Double = 360.0,
    var minPitch: Double = -90.0,
    var maxPitch: Double = 90.0,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order (minYaw, maxYaw, minPitch, maxPitch) must match the positional reads in
        // createFromParcel, or the limits come back swapped.
        out.writeDouble(minYaw)
        out.writeDouble(maxYaw)
        out.writeDouble(minPitch)
        out.writeDouble(maxPitch)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VrViewingWindowConfig> {
            // Each readDouble takes the next value, so the arguments fill the constructor
            // parameters in the order they were written.
            override fun createFromParcel(parcel: Parcel) = VrViewingWindowConfig(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
            )

            override fun newArray(size: Int): Array<VrViewingWindowConfig?> = arrayOfNulls(size)
        }
    }
}
