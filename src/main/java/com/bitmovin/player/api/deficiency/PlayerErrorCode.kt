package com.bitmovin.player.api.deficiency

import com.bitmovin.player.core.serialization.PlayerErrorCodeSerializer
import kotlinx.serialization.Serializable

/**
 * All error codes in the player category
 */
@Serializable(with = PlayerErrorCodeSerializer::class)
enum class PlayerErrorCode(override val value: Int) : ErrorCode {
    /**
     * General player error code
     */
    General(1001),

    /**
     * License key was not found
     */
    LicenseKeyNotFound(1002),

    /**
     * License authentication failed
     */
    LicenseAuthenticationFailed(1003),
    /**
     * Values must stay unique here, because associateBy keeps only the last entry for a repeated
     * value.
     */
    ;

    companion object {
        /**
         * ErrorCode.fromValue checks this map first, so a value found here wins over the other
         * categories.
         */
        private val map by lazy { values().associateBy(PlayerErrorCode::value) }

        /**
         * Returns the instance of [PlayerErrorCode] associated with a unique [value].
         * Returns `null` if there is no associated instance.
         *
         * @param value The value associated with an instance
         * @return the instance of [PlayerErrorCode] associated with 'value'
         */
        @JvmStatic
        fun fromValue(value: Int): PlayerErrorCode? = map[value]
    }
}
