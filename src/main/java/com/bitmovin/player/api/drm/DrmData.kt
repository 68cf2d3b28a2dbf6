/*
 * Pairs raw DRM bytes with their kind; the only kind is a PSSH box.
 */
package com.bitmovin.player.api.drm

public data class DrmData(
    public val data: ByteArray,
    public val type: Type,
) {
    // The data array is compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DrmData

        if (!data.contentEquals(other.data)) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        // Hashes the array content to agree with equals, which compares data by content, so arrays
        // holding equal bytes give equal hashes.
        return data.contentHashCode() * 31 + type.hashCode()
    }

    public enum class Type {
        PsshBox,
    }
}
