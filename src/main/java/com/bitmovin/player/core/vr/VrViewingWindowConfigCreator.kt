package com.bitmovin.player.core.vr

import android.os.Parcelable
import com.bitmovin.player.api.vr.VrViewingWindowConfig

/**
 * Hands out the creator that VrConfig reads its viewing window with.
 */
object VrViewingWindowConfigCreator {
    @JvmStatic
    fun get(): Parcelable.Creator<*> = VrViewingWindowConfig.CREATOR
}
