package com.bitmovin.player.core.t1

import android.os.Parcelable
import com.bitmovin.player.api.vr.VrViewingWindowConfig

/**
 * Hands out the creator that VrConfig reads its viewing window with.
 */
object d {
    @JvmStatic
    fun d(): Parcelable.Creator<*> = VrViewingWindowConfig.CREATOR
}
