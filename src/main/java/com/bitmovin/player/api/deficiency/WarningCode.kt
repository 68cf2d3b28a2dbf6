package com.bitmovin.player.api.deficiency

/**
 * Representation of a Warning code.
 */
public sealed interface WarningCode : DeficiencyCode {

    public companion object {

        /**
         * Get the corresponding warning code for the given value.
         */
        @JvmStatic
        public fun fromValue(value: Int): WarningCode {
            return PlayerWarningCode.fromValue(value)
                ?: SourceWarningCode.fromValue(value)
                ?: OfflineWarningCode.fromValue(value)
                ?: throw IllegalArgumentException("Warning code $value could not be categorized")
        }
    }
}
