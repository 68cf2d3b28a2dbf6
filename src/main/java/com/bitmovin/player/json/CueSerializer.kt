@file:JvmName("CueSerializer")

package com.bitmovin.player.json

import com.bitmovin.player.config.track.Cue
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

// Marks a cue dimension that is not set.
private const val DIMENSION_UNSET = -Float.MAX_VALUE

/**
 * The JSON body comes from cueForWebUi, but the regionStyle comes from originalCue.
 */
internal fun JsonSerializationContext.serializeCueForWebUi(
    cueForWebUi: Cue,
    originalCue: Cue,
    timestamp: Long,
): JsonObject = serialize(cueForWebUi).asJsonObject.apply {
    addProperty("timestamp", timestamp)
    // When the original cue has no dimension set, regionStyle is left out.
    buildRegionStyle(originalCue)?.let { addProperty("regionStyle", it) }
}

// Builds a CSS style from the cue's position and size, or null when none of them is set.
private fun buildRegionStyle(cue: Cue): String? =
    StringBuilder().apply {
        if (cue.line != DIMENSION_UNSET) {
            append("top:")
            append(cue.line * 100)
            append("%;")
        }
        if (cue.fractionalPosition != DIMENSION_UNSET) {
            append("left:")
            append(cue.fractionalPosition * 100)
            append("%;")
        }
        if (cue.size != DIMENSION_UNSET) {
            append("width:")
            append(cue.size * 100)
            append("%;")
        }
        if (cue.bitmapHeight != DIMENSION_UNSET) {
            append("height:")
            append(cue.bitmapHeight * 100)
            append("%;")
        }
    }.toString().takeIf { it.isNotEmpty() }
