/*
 * Holds an HTTP response with the request that produced it, and compares responses by value,
 * including the bytes of the body.
 */
package com.bitmovin.player.api.network

data class HttpResponse(
        val httpRequest: HttpRequest,
        val url: String,
        val status: Int,
        val headers: Map<String, String>,
        var body: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HttpResponse

        if (httpRequest != other.httpRequest) return false
        if (url != other.url) return false
        if (status != other.status) return false
        if (headers != other.headers) return false
        // Arrays compare by identity by default, so contentEquals is needed for two bodies with
        // equal bytes to count as equal.
        if (!body.contentEquals(other.body)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = httpRequest.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + status
        result = 31 * result + headers.hashCode()
        // The body is hashed by content to match equals.
        result = 31 * result + body.contentHashCode()
        return result
    }
}
