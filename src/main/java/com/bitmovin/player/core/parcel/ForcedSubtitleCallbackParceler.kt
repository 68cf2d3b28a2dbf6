package com.bitmovin.player.core.parcel

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.media.subtitle.ForcedSubtitleCallback

/**
 * Parcels a forced subtitle callback: one that is Parcelable comes back, any other comes back
 * as null.
 */
object ForcedSubtitleCallbackParceler {
    fun create(parcel: Parcel): Any? =
        parcel.readParcelable<Parcelable>(ForcedSubtitleCallback::class.java.classLoader)

    fun write(callback: ForcedSubtitleCallback?, parcel: Parcel, flags: Int) {
        parcel.writeParcelable(callback as? Parcelable, flags)
    }
}
