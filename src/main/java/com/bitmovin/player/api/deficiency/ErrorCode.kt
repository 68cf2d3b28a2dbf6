/*
 * Resolves a numeric code to the first matching player, source or offline error enum, and throws
 * for unmatched values.
 */
package com.bitmovin.player.api.deficiency

interface ErrorCode : DeficiencyCode {
    companion object {
        @JvmStatic
        fun fromValue(value: Int): ErrorCode =
            PlayerErrorCode.fromValue(value) ?: SourceErrorCode.fromValue(value) ?: OfflineErrorCode.fromValue(value)
                ?: throw IllegalArgumentException("Error code $value could not be categorized")
    }
}
