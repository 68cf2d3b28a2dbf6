/*
 * Reports the display size as a Resolution, read once through ExoPlayer's Util and then cached.
 */
package com.bitmovin.player.util

import android.content.Context
import com.google.android.exoplayer2.util.Util

internal class DisplayInfoProvider(private val context: Context) : ResolutionProvider {

    /**
     * Computed on the first getResolution call, so later display mode changes are not seen.
     */
    private val displaySize by lazy {
        val point = Util.getCurrentDisplayModeSize(context)
        ResolutionConverter.toResolution(point)
    }

    override fun getResolution(): Resolution = displaySize
}
