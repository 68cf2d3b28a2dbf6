package com.bitmovin.player.api.deficiency

import com.bitmovin.player.core.serialization.OfflineErrorCodeSerializer
import kotlinx.serialization.Serializable

/**
 * All error codes in the offline category
 */
@Serializable(with = OfflineErrorCodeSerializer::class)
enum class OfflineErrorCode(override val value: Int) : ErrorCode {
    /**
     * General offline error code
     */
    General(3001),

    /**
     * Download of media encountered an error
     */
    DownloadFailed(3002),

    /**
     * Device does not have enough storage to complete downloads
     */
    InsufficientStorage(3003),

    /**
     * Unable to access a file on the local filesystem
     */
    FileAccessDenied(3005),

    /**
     * The download folder is locked
     */
    FolderLocked(3006),

    /**
     * A deadlock occurred during offline processing
     */
    DeadLock(3007),

    /**
     * The selected source does not support any compatible [OfflineOption]
     */
    NoOptionsAvailable(3008),

    /**
     * A general DRM error originating from offline
     */
    DrmGeneral(3301),

    /**
     * DRM is required for playback but is unsupported by the device
     */
    DrmUnsupported(3304),
    /**
     * Each value must stay unique in this enum. associateBy keeps only the last entry for a
     * repeated key, so fromValue would never return the earlier one.
     */
    ;

    /**
     * Values need not be consecutive. For example, 3004 has no entry, so fromValue(3004) returns
     * null.
     */
    companion object {
        /**
         * This map is built from all entries on the first fromValue call.
         */
        private val map by lazy { values().associateBy(OfflineErrorCode::value) }

        /**
         * Returns the instance of [OfflineErrorCode] associated with a unique [value].
         * Returns `null` if there is no associated instance.
         *
         * @param value The value associated with an instance
         * @return the instance of [OfflineErrorCode] associated with 'value'
         */
        @JvmStatic
        fun fromValue(value: Int): OfflineErrorCode? = map[value]
    }
}
