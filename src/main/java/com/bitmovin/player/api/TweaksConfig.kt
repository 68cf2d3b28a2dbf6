/*
 * Holds tunable player settings in a mutable data class that can be passed between Android
 * components as a Parcelable. writeToParcel emits the fields in a fixed sequence, and
 * Creator.createFromParcel reads them back in that same sequence, so the two must always change
 * together. Booleans travel as 0/1 ints, the nullable interval as a presence flag and then a
 * value, and the device list as a count and then its entries. The cache property is declared
 * outside the constructor and is not written, so a restored config has it null.
 */
package com.bitmovin.player.api

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.android.exoplayer2.upstream.cache.Cache

/**
 * Equality, hashCode and copy cover only constructor properties, so exoPlayerCache plays no part
 * in them.
 */
data class TweaksConfig(
        var timeChangedInterval: Double = DEFAULT_TIME_CHANGED_EVENT_INTERVAL,

        var bandwidthEstimateWeightLimit: Int = DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT,

        var languagePropertyNormalization: Boolean = true,

        var localDynamicDashWindowUpdateInterval: Double? = null,

        var useFiletypeExtractorFallbackForHls: Boolean = false,

        var useDrmSessionForClearPeriods: Boolean = false,

        var useDrmSessionForClearSources: Boolean = false,

        var shouldApplyTtmlRegionWorkaround: Boolean = true,

        var devicesThatRequireSurfaceWorkaround: List<DeviceDescription> = emptyList(),

        var enableImageMediaPlaylistThumbnailParsingForLive: Boolean = false,

        var enableExoPlayerDebugLogging: Boolean = false
) : Parcelable {

    /**
     * Defines an ExoPlayer cache. Not written to the parcel.
     */
    var exoPlayerCache: Cache? = null

    companion object {
        const val DEFAULT_TIME_CHANGED_EVENT_INTERVAL = 0.2
        const val DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT = 2000

        @JvmField
        val CREATOR: Parcelable.Creator<TweaksConfig> = Creator()
    }

    class Creator : Parcelable.Creator<TweaksConfig> {
        @SuppressLint("ParcelClassLoader")
        override fun createFromParcel(parcel: Parcel): TweaksConfig {
            // Arguments are read positionally in write order; for example, a null DASH interval
            // writes only 0, so the next readInt is the HLS fallback flag.
            return TweaksConfig(
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    ArrayList<DeviceDescription>().apply {
                        val size = parcel.readInt()
                        repeat(size) {
                            // If an entry comes back null, the non-null assertion throws.
                            add(parcel.readParcelable(TweaksConfig::class.java.classLoader)!!)
                        }
                    },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TweaksConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeDouble(timeChangedInterval)
            writeInt(bandwidthEstimateWeightLimit)
            writeInt(if (languagePropertyNormalization) 1 else 0)
            // For example, 1.5 is written as 1 then 1.5, while null is written as a single 0.
            if (localDynamicDashWindowUpdateInterval == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(localDynamicDashWindowUpdateInterval!!)
            }
            writeInt(if (useFiletypeExtractorFallbackForHls) 1 else 0)
            writeInt(if (useDrmSessionForClearPeriods) 1 else 0)
            writeInt(if (useDrmSessionForClearSources) 1 else 0)
            writeInt(if (shouldApplyTtmlRegionWorkaround) 1 else 0)
            // The count comes before the entries so the reader knows how many parcelables to read.
            writeInt(devicesThatRequireSurfaceWorkaround.size)
            devicesThatRequireSurfaceWorkaround.forEach {
                writeParcelable(it, flags)
            }
            writeInt(if (enableImageMediaPlaylistThumbnailParsingForLive) 1 else 0)
            writeInt(if (enableExoPlayerDebugLogging) 1 else 0)
        }
    }
}
