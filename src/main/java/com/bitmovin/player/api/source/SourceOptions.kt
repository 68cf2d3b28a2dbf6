/*
 * Holds an optional start offset and its timeline reference, and stores them in an Android Parcel.
 * writeToParcel writes each field as an int presence flag, followed by the value only when it is
 * present. Creator reads the fields back in that same order, so the two methods must change
 * together.
 */
package com.bitmovin.player.api.source

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Options for a source.
 */
data class SourceOptions(
    /**
     * Offset for the media start time.
     */
    var startOffset: Double? = null,
    /**
     * Timeline reference point for the start offset.
     */
    var startOffsetTimelineReference: TimelineReferencePoint? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null startOffset writes only 0, while 5.0 writes 1 and then 5.0.
        startOffset?.let {
            out.writeInt(1)
            out.writeDouble(it)
        } ?: out.writeInt(0)

        startOffsetTimelineReference?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceOptions> = Creator()
    }

    class Creator : Parcelable.Creator<SourceOptions> {
        override fun createFromParcel(parcel: Parcel): SourceOptions {
            // Arguments are evaluated in order, so each flag is read just before its value, and
            // any nonzero flag means the value follows.
            return SourceOptions(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcelableCreator<TimelineReferencePoint>().createFromParcel(parcel) else null,
            )
        }

        override fun newArray(size: Int): Array<SourceOptions?> {
            return arrayOfNulls(size)
        }
    }
}
