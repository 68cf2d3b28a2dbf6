/*
 * Carries ClearKey content keys as entries under the ClearKey scheme UUID, with no license URL.
 * Parcelling writes the entry count and then each entry, and the creator reads them back in that
 * same order.
 */
package com.bitmovin.player.api.drm

import android.os.Parcel
import android.os.Parcelable

import com.google.android.exoplayer2.C

/**
 * A [DrmConfig] for ClearKey protected content.
 *
 * @property entries the required content encryption keys.
 */
public class ClearKeyConfig(
    public vararg val entries: ClearKeyConfigEntry,
) : DrmConfig(null, C.CLEARKEY_UUID) {

    /**
     * Wraps a single key and its optional kid in one entry.
     */
    public constructor(
        key: String,
        kid: String? = null,
    ) : this(ClearKeyConfigEntry(key, kid))

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(entries.size)

        for (entry in entries) {
            entry.writeToParcel(out, flags)
        }
    }

    public companion object {
        /**
         * Creates [ClearKeyConfig] instances from a parcel.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<ClearKeyConfig> = object : Parcelable.Creator<ClearKeyConfig> {

            override fun createFromParcel(parcel: Parcel): ClearKeyConfig {
                // Reading the count first mirrors writeToParcel; a count of zero gives a config
                // with no entries.
                val numberOfKeys = parcel.readInt()
                val keys = Array(numberOfKeys) {
                    ClearKeyConfigEntry.CREATOR.createFromParcel(parcel)
                }

                return ClearKeyConfig(*keys)
            }

            override fun newArray(size: Int): Array<ClearKeyConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
