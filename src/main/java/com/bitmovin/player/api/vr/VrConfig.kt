package com.bitmovin.player.api.vr

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * The configuration class for VR content of a {@link PlayerView} instance
 * @param vrContentType the VR content type of the configured content. Default is {@link VrContentType.None}
 * @param isStereo specifies if the configured content is stereo. Default is false
 * @param startPosition specifies the angle of the start position which should be centered by the player. Default is 0.0
 * @param viewingDirectionChangeEventInterval specifies the interval in which the viewing direction change event is fired. Default is 0.25
 * @param viewingDirectionChangeThreshold specifies the threshold from the last dispatched event after which the change event would be fired. Default is 5.0
 * @param viewingWindow specifies the viewing window restrictions.
 */
@Parcelize
data class VrConfig(
    var vrContentType: VrContentType? = VrContentType.None,
    var isStereo: Boolean = false,
    var startPosition: Double = 0.0,
    var viewingDirectionChangeEventInterval: Double = 0.25,
    var viewingDirectionChangeThreshold: Double = 5.0,
    var viewingWindow: VrViewingWindowConfig = VrViewingWindowConfig()
) : Parcelable {

    // Reads the fields in the order written by Companion.write
    constructor(parcel: Parcel) : this(
        if (EnvironmentUtil.buildSdkInt >= Build.VERSION_CODES.TIRAMISU) {
            // The typed overload is used from API 33, with the untyped call kept for older SDKs.
            parcel.readParcelable(VrConfig::class.java.classLoader, VrContentType::class.java)
        } else {
            parcel.readParcelable(VrConfig::class.java.classLoader)
        },
        parcel.readInt() != 0,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        VrViewingWindowConfig.CREATOR.createFromParcel(parcel)
    )

    companion object : Parceler<VrConfig> {
        override fun create(parcel: Parcel): VrConfig {
            return VrConfig(parcel)
        }

        // Field order here must match the order the Parcel constructor reads: content type, stereo
        // flag, start position, interval, threshold, viewing window. Reordering either side
        // misreads every later field.
        override fun VrConfig.write(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(vrContentType, flags)
            // Stored as 1 or 0; the constructor treats any non-zero value as true.
            parcel.writeInt(if (isStereo) 1 else 0)
            parcel.writeDouble(startPosition)
            parcel.writeDouble(viewingDirectionChangeEventInterval)
            parcel.writeDouble(viewingDirectionChangeThreshold)
            // Written inline with no class name, so the constructor reads it back directly rather
            // than through readParcelable.
            viewingWindow.writeToParcel(parcel, flags)
        }
    }
}
