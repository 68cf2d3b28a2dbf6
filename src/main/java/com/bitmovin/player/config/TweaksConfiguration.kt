package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable

import com.google.android.exoplayer2.upstream.cache.Cache

/**
 * Use the tweaks configuration to enable some experimental features
 *
 * @property localDynamicDashWindowUpdateInterval Overrides the default [interval][Double] between live window updates for local playback.
 * Only used for dynamic DASH streams.
 *
 */
class TweaksConfiguration() : Configuration() {

    var useDrmSessionForClearPeriods = false
    var useFiletypeExtractorFallbackForHls = false

    /**
     * Applies a workaround for TTML subtitle regions.
     */
    var shouldApplyTtmlRegionWorkaround = true
    var languagePropertyNormalization = true
    var bandwidthEstimateWeightLimit = DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT

    /**
     * Pending metadata that is not yet emitted will be emitted when the [PlayerEvent.StreamEnded] event is triggered.
     */
    var shouldEmitAllPendingMetadataOnStreamEnd = false
    var localDynamicDashWindowUpdateInterval: Double? = null

    /**
     * Overrides the interval (in seconds) between subsequent [PlayerEvent.TimeChanged]
     * triggers.
     */
    var timeChangedInterval: Double = DEFAULT_TIME_CHANGED_EVENT_INTERVAL

    /**
     * Optional user-supplied [Cache] instance to be used by the player.
     */
    @Transient
    var exoPlayerCache: Cache? = null

    constructor(input: Parcel) : this() {
        // Must read fields in the same order writeToParcel writes them. Only timeChangedInterval
        // crosses the parcel, so every other field of a restored instance keeps its default from
        // this().
        timeChangedInterval = input.readDouble()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Keep in step with the Parcel constructor, which reads this value back first.
        dest.writeDouble(timeChangedInterval)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val DEFAULT_BANDWIDTH_ESTIMATE_WEIGHT_LIMIT = 2000
        const val DEFAULT_TIME_CHANGED_EVENT_INTERVAL = 0.2

        @JvmField
        val CREATOR: Parcelable.Creator<TweaksConfiguration> =
            object : Parcelable.Creator<TweaksConfiguration> {
                override fun createFromParcel(source: Parcel): TweaksConfiguration {
                    return TweaksConfiguration(source)
                }

                override fun newArray(size: Int): Array<TweaksConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
