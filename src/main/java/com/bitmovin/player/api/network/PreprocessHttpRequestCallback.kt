/*
 * Takes a typed request and yields the request to use through a Future.
 */
package com.bitmovin.player.api.network

import java.util.concurrent.Future

interface PreprocessHttpRequestCallback {
    fun preprocessHttpRequest(type: HttpRequestType, request: HttpRequest): Future<HttpRequest>
}
