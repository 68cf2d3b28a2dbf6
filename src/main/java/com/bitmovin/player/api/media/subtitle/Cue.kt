package com.bitmovin.player.api.media.subtitle

import android.graphics.Bitmap

/**
 * A subtitle cue: what shows from start to end, in seconds.
 */
data class Cue(
    val start: Double,
    val end: Double,
    val text: String? = null,
    val html: String? = null,
    val image: Bitmap? = null,
)
