package com.bitmovin.player.api.live

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration object for catching up to the live edge when the player falls behind live edge in a Low Latency stream.
 *
 * @property playbackRateThreshold Threshold for adjusting the playback rate to reach the target live edge.
 * @property seekThreshold Threshold for seeking to the target live edge.
 * @property playbackRate Playback rate to set for catching up with the target live edge.
 *
 */
data class LowLatencySynchronizationConfig(
    var playbackRateThreshold: Double = DEFAULT_PLAYBACK_RATE_THRESHOLD,
    var seekThreshold: Double = DEFAULT_SEEK_THRESHOLD,
    var playbackRate: Float,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order (two doubles, then a float) must match the read order in createFromParcel,
     * because a Parcel has no field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(playbackRateThreshold)
        out.writeDouble(seekThreshold)
        out.writeFloat(playbackRate)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<LowLatencySynchronizationConfig> {
            override fun createFromParcel(parcel: Parcel): LowLatencySynchronizationConfig {
                // The arguments are positional and read in writeToParcel order. playbackRate has
                // no default, so it is always read from the parcel.
                return LowLatencySynchronizationConfig(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readFloat()
                )
            }

            override fun newArray(size: Int): Array<LowLatencySynchronizationConfig?> {
                return arrayOfNulls(size)
            }
        }
        const val DEFAULT_PLAYBACK_RATE_FALLBACK = 0.95f
        const val DEFAULT_PLAYBACK_RATE_CATCHUP = 1.2f
        const val DEFAULT_SEEK_THRESHOLD = 4.0
        const val DEFAULT_PLAYBACK_RATE_THRESHOLD = 1.0
    }
}
