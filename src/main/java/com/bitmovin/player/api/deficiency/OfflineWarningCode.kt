package com.bitmovin.player.api.deficiency

import com.bitmovin.player.core.serialization.OfflineWarningCodeSerializer
import kotlinx.serialization.Serializable

/**
 * All warning codes in the offline category
 */
@Serializable(with = OfflineWarningCodeSerializer::class)
enum class OfflineWarningCode(override val value: Int) : WarningCode {
    /**
     * General offline warning code
     */
    General(3001),

    /**
     * A general DRM warning originating from offline
     */
    DrmGeneral(3300),

    /**
     * Offline license was not correctly released
     */
    DrmLicenseReleaseFailed(3301),
    /**
     * 3001 and 3301 also appear in OfflineErrorCode with other meanings, so a bare value does not
     * show which enum it belongs to.
     */
    ;

    companion object {
        /**
         * This map is built on the first lookup. A repeated value would keep only the last entry.
         */
        private val map by lazy { values().associateBy(OfflineWarningCode::value) }

        /**
         * Returns the instance of [OfflineWarningCode] associated with a unique [value].
         * Returns `null` if there is no associated instance.
         *
         * @param value The value associated with an instance
         * @return the instance of [OfflineWarningCode] associated with 'value'
         */
        @JvmStatic
        fun fromValue(value: Int): OfflineWarningCode? = map[value]
    }
}
