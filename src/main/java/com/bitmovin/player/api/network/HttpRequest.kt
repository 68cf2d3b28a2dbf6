package com.bitmovin.player.api.network

/**
 * An HTTP request the player makes; callbacks may change it before it is sent.
 */
open class HttpRequest(
    var url: String,
    var headers: Map<String, String>?,
    var body: ByteArray?,
    var method: String,
)
