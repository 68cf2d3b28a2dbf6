package com.bitmovin.player.api.media

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.media.video.quality.VideoAdaptation

/**
 * Configuration object specifying stream adaptation settings.
 *
 * @property initialBandwidthEstimateOverride Initial bandwidth override for startup bitrate estimation.
 * @property maxSelectableVideoBitrate Maximum bitrate of video streams selectable by the adaptation logic.
 * @property isRebufferingAllowed Controls whether the player is allowed to rebuffer.
 * @property preload Decides whether preloading is enabled or not.
 */
class AdaptationConfig(
    var initialBandwidthEstimateOverride: Long? = null,
    var maxSelectableVideoBitrate: Int = DEFAULT_MAX_SELECTABLE_VIDEO_BITRATE,
    var isRebufferingAllowed: Boolean = true,
    var preload: Boolean = DEFAULT_PRELOAD
) : Parcelable {

    /**
     * This property is not written by writeToParcel, so an unparceled config always has it set to
     * null.
     */
    var videoAdaptation: VideoAdaptation? = null

    /**
     * Startup bitrate for the current playback session. -1 means no override is set.
     */
    @Deprecated(
        message = "Replaced by initialBandwidthEstimateOverride",
        replaceWith = ReplaceWith("initialBandwidthEstimateOverride")
    )
    /**
     * -1 stands for "no override" in both directions. The getter returns -1 for null, and setting
     * -1 clears the override.
     */
    var startupBitrate: Int
        get() = initialBandwidthEstimateOverride?.toInt() ?: -1
        set(value) {
            initialBandwidthEstimateOverride = if (value == -1) null else value.toLong()
        }

    @Deprecated(
        message = "Use primary constructor"
    )
    /**
     * This uses the same -1 convention as startupBitrate. For example, 800000 becomes an override
     * of 800000L, and -1 becomes null.
     */
    constructor(
        startupBitrate: Int,
        maxSelectableVideoBitrate: Int = DEFAULT_MAX_SELECTABLE_VIDEO_BITRATE,
        isRebufferingAllowed: Boolean = true,
        preload: Boolean = DEFAULT_PRELOAD
    ) : this(
        if (startupBitrate == -1) null else startupBitrate.toLong(),
        maxSelectableVideoBitrate,
        isRebufferingAllowed,
        preload
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A leading int flag marks the nullable override: 1 is followed by the long, and 0 is followed
     * by nothing. Booleans are stored as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (initialBandwidthEstimateOverride != null) {
            out.writeInt(1)
            out.writeLong(initialBandwidthEstimateOverride!!)
        } else {
            out.writeInt(0)
        }
        out.writeInt(maxSelectableVideoBitrate)
        out.writeInt(if (isRebufferingAllowed) 1 else 0)
        out.writeInt(if (preload) 1 else 0)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<AdaptationConfig> {
            override fun createFromParcel(parcel: Parcel): AdaptationConfig {
                // The reads mirror writeToParcel: first the flag, then the long only if the flag
                // is nonzero, then three ints. Any nonzero int decodes as true.
                return AdaptationConfig(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<AdaptationConfig?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        val DEFAULT_PRELOAD = true

        @JvmStatic
        val DEFAULT_MAX_SELECTABLE_VIDEO_BITRATE = Int.MAX_VALUE
    }
}
