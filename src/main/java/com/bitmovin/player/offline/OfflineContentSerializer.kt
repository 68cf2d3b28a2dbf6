/*
 * Converts OfflineContent to bytes and back, either through Parcel marshalling or as UTF-8 JSON.
 */
package com.bitmovin.player.offline

import com.bitmovin.player.json.JsonConverter
import com.bitmovin.player.util.ParcelUtil

internal object OfflineContentSerializer {

    // A flags value of 16 selects Parcel serialization, any other value JSON
    @JvmStatic
    fun serialize(content: OfflineContent, flags: Int): ByteArray {
        if (flags == 16) {
            return ParcelUtil.marshall(content)
        }

        return JsonConverter.getInstance().toJson(content).toByteArray(Charsets.UTF_8)
    }

    /**
     * Bytes must be read with the same flags that were used to write them, since the two formats
     * cannot be swapped. Null input yields null.
     */
    @JvmStatic
    fun deserialize(data: ByteArray?, flags: Int): OfflineContent? {
        if (data == null) {
            return null
        }

        if (flags == 16) {
            return ParcelUtil.unmarshall<OfflineContent>(data, OfflineContent.CREATOR)
        }

        return JsonConverter.getInstance().fromJson(String(data, Charsets.UTF_8), OfflineContent::class.java)
    }
}
