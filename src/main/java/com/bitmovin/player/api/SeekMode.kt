package com.bitmovin.player.api

import android.os.Parcel
import android.os.Parcelable

enum class SeekMode : Parcelable {
    /**
     * Seek to an exact position. This mode should be used with care as it may initialize a player
     * seek where the desired position is not buffered. This means that the seek time will be high
     * and that the user will experience a black screen during the seek.
     */
    Exact,

    /**
     * Seek to the closest sync position. This mode will seek to the sync position which is the
     * closest to the desired time regardless if it's later or before the actual given seek time.
     */
    ClosestSync,

    /**
     * Seek to the sync position that is before to the given seek time
     */
    PreviousSync,

    /**
     * Seek to the sync position that is after to the given seek time
     */
    NextSync;

    override fun describeContents(): Int = 0

    /**
     * Only the constant's name is written, so renaming a constant breaks reading values parceled
     * under the old name. Reordering constants is harmless.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    class Creator : Parcelable.Creator<SeekMode> {

        /**
         * A null string fails the !! check. An unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): SeekMode = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<SeekMode?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeekMode> = Creator()
    }
}
