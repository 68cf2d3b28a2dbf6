/*
 * Lists the ways a live stream's clock can be synchronised with a time server, and makes each one
 * Parcelable by writing its constant name as a string.
 */
package com.bitmovin.player.api.live

import android.os.Parcel
import android.os.Parcelable

/**
 * How a live stream's clock is synchronised with a time server.
 */
enum class LiveSynchronizationMethod : Parcelable {
    Ntp,
    HttpHead,
    HttpXsDate,
    HttpIso;

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveSynchronizationMethod> {
            // Reads back the name that writeToParcel wrote; the !! throws on a null string, and
            // valueOf throws for a name that matches no constant.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<LiveSynchronizationMethod?> = arrayOfNulls(size)
        }
    }
}
