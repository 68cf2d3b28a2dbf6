package com.bitmovin.player.api.metadata

/**
 * Contains metadata emitted alongside the player media content.
 */
public data class Metadata(
    private val entries: List<Entry>,
    val startTime: Double, // The player presentation time when this metadata was parsed from the stream.
) {
    // Returns the number of entries in this metadata.
    fun length(): Int = entries.size

    // Returns the entry at the specified position in this metadata.
    // @param index The index of the entry to get.
    operator fun get(index: Int): Entry? = entries.getOrNull(index)

    // Defines a single entry of metadata.
    interface Entry {
        // Each implementation shown returns its companion TYPE constant, so callers can check this
        // string before casting.
        val type: String
    }
}
