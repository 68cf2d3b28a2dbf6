/*
 * Encodes bytes as URL-safe Base64 with no padding and no line breaks, and decodes hex strings
 * into bytes.
 */
package com.bitmovin.player.util

import android.util.Base64

internal fun encodeUrlSafeBase64(bytes: ByteArray): String {
    return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

internal fun String.normalizeHexString(): String {
    var normalizedHex = this

    // the string must have an even number of characters
    if (length % 2 != 0) {
        // For example "abc" becomes "0abc", which decodes to the bytes 0x0a and 0xbc.
        normalizedHex = "0$normalizedHex"
    }

    return normalizedHex
}

internal fun hexStringToByteArray(hex: String): ByteArray {

    // Odd-length input gives an empty array rather than a partial one.
    if (hex.length % 2 != 0) {
        return byteArrayOf()
    }

    val out = ByteArray(hex.length / 2)
    var i = 0
    while (i < hex.length) {
        // High digit times 16 plus low digit, e.g. "7f" gives 7*16+15 = 127.
        out[i / 2] = ((hex[i].hexDigitValue(16) shl 4) + hex[i + 1].hexDigitValue(16)).toByte()
        i += 2
    }
    return out
}

internal fun Char.hexDigitValue(radix: Int): Int {
    return Character.digit(this, radix)
}
