package com.bitmovin.player.api.metadata.emsg

import com.bitmovin.player.api.metadata.Metadata

/**
 * Represents an event message.
 */
public data class EventMessage(
    // URI of the scheme that identifies the format of the message
    @JvmField val schemeIdUri: String,
    // Value for identifying the semantics of a particular schemeIDUri
    @JvmField val value: String,
    // The duration of the event
    @JvmField val durationMs: Long?,
    // Along with the schemeIdUri and value identifies the message.
    @JvmField val id: Long,
    // Message data.
    @JvmField val messageData: ByteArray,
) : Metadata.Entry {
    /**
     * Declared in the body, so data-class members skip it, but the equals and hashCode below
     * include it.
     */
    public override val type: String = TYPE

    // Compares the message data by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EventMessage
        if (schemeIdUri != other.schemeIdUri) return false
        if (value != other.value) return false
        if (durationMs != other.durationMs) return false
        if (id != other.id) return false
        // Arrays compare by reference with !=, so contentEquals is needed for messages with equal
        // payloads to match.
        if (!messageData.contentEquals(other.messageData)) return false
        if (type != other.type) return false
        return true
    }

    /**
     * Must stay consistent with equals, so payload bytes use contentHashCode and a null durationMs
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = schemeIdUri.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (durationMs?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + messageData.contentHashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    public companion object {
        public const val TYPE: String = "EMSG"
    }
}
