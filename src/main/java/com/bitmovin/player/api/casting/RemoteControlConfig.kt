/*
 * Holds cast settings and turns them into an Android Parcel and back. writeToParcel and
 * createFromParcel must use the same field order: the stylesheet URL, the entry count with
 * key/value pairs, then four booleans. Only these fields are written, so onConfigureMediaInfo is
 * not carried over.
 */
package com.bitmovin.player.api.casting

import android.os.Parcel
import android.os.Parcelable

data class RemoteControlConfig(
    var receiverStylesheetUrl: String? = null,
    var customReceiverConfig: Map<String, String> = emptyMap(),
    var isCastEnabled: Boolean = true,
    var sendManifestRequestsWithCredentials: Boolean = false,
    var sendSegmentRequestsWithCredentials: Boolean = false,
    var sendDrmLicenseRequestsWithCredentials: Boolean = false,
    var onConfigureMediaInfo: ConfigureMediaInfoCallback? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(receiverStylesheetUrl)
        // The entry count goes first so the reader knows how many string pairs follow. An empty
        // map writes 0 and no pairs.
        parcel.writeInt(customReceiverConfig.size)
        for ((key, value) in customReceiverConfig) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // Booleans are written as 1 or 0. The reader treats any nonzero int as true.
        parcel.writeInt(if (isCastEnabled) 1 else 0)
        parcel.writeInt(if (sendManifestRequestsWithCredentials) 1 else 0)
        parcel.writeInt(if (sendSegmentRequestsWithCredentials) 1 else 0)
        parcel.writeInt(if (sendDrmLicenseRequestsWithCredentials) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RemoteControlConfig> {
        override fun createFromParcel(parcel: Parcel): RemoteControlConfig {
            val receiverStylesheetUrl = parcel.readString()
            val mapSize = parcel.readInt()
            // The map uses nullable types because readString may return null. LinkedHashMap keeps
            // the pairs in the order they were written.
            val customReceiverConfigRaw = LinkedHashMap<String?, String?>(mapSize)
            repeat(mapSize) {
                // The key is read before the value, which matches the write order.
                customReceiverConfigRaw[parcel.readString()] = parcel.readString()
            }
            // These four reads must stay in the same order as the four writes.
            val isCastEnabled = parcel.readInt() != 0
            val sendManifestRequestsWithCredentials = parcel.readInt() != 0
            val sendSegmentRequestsWithCredentials = parcel.readInt() != 0
            val sendDrmLicenseRequestsWithCredentials = parcel.readInt() != 0

            // The media info callback is not parceled and falls back to its default
            @Suppress("UNCHECKED_CAST")
            return RemoteControlConfig(receiverStylesheetUrl,
                customReceiverConfigRaw as Map<String, String>, isCastEnabled, sendManifestRequestsWithCredentials,
                sendSegmentRequestsWithCredentials, sendDrmLicenseRequestsWithCredentials)
        }

        override fun newArray(size: Int): Array<RemoteControlConfig?> {
            return arrayOfNulls(size)
        }
    }
}
