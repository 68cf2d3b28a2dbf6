/*
 * Turns a ClearKey entry into a JSON key object, converting its hex key and key ID to URL-safe
 * base64.
 */
package com.bitmovin.player.util

import com.bitmovin.player.api.drm.ClearKeyConfigEntry
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun ClearKeyConfigEntry.toKeyResponseJson(missingKidPlaceholder: String): JSONObject {
    val json = JSONObject()
    // A null kid, or one that normalizeHexString turns into null, falls back to the caller's
    // placeholder.
    val kid = getUrlSafeBase64Kid() ?: missingKidPlaceholder
    json.put("kty", "oct")
    json.put("kid", kid)
    json.put("k", getUrlSafeBase64Key())
    return json
}

/**
 * Example: key "abc" is padded to "0abc", giving bytes 0x0A 0xBC.
 */
fun ClearKeyConfigEntry.getUrlSafeBase64Key() = encodeUrlSafeBase64(hexStringToByteArray(key.normalizeHexString()))

fun ClearKeyConfigEntry.getUrlSafeBase64Kid(): String? = kid?.run {
    encodeUrlSafeBase64(hexStringToByteArray(normalizeHexString() ?: return null))
}
