package com.bitmovin.player.api.deficiency

/**
 * Representation of a Warning event.
 */
public interface WarningEvent {
    /**
     * The warning code.
     */
    public val code: WarningCode

    /**
     * The descriptive warning message.
     */
    public val message: String
}
