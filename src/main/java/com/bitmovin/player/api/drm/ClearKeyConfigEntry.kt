package com.bitmovin.player.api.drm

import android.os.Parcel
import android.os.Parcelable

/**
 * A single ClearKey entry used by [ClearKeyConfig].
 *
 * @property key the required content encryption key.
 * @property kid the identifier for the key. May be null.
 */
public data class ClearKeyConfigEntry(
    public val key: String,
    public val kid: String? = null,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes key, then kid, and createFromParcel reads them in that order. A null kid is written
     * as a null string and reads back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeString(kid)
    }

    public companion object {
        /**
         * Creates [ClearKeyConfigEntry] instances from a parcel.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<ClearKeyConfigEntry> =
            object : Parcelable.Creator<ClearKeyConfigEntry> {
                override fun createFromParcel(parcel: Parcel): ClearKeyConfigEntry {
                    // The key is never written as null, so a null here means the parcel has a
                    // different layout, and !! throws NullPointerException.
                    return ClearKeyConfigEntry(parcel.readString()!!, parcel.readString())
                }

                override fun newArray(size: Int): Array<ClearKeyConfigEntry?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
