/*
 * Takes a typed response and yields the response to use through a Future.
 */
package com.bitmovin.player.api.network

import java.util.concurrent.Future

interface PreprocessHttpResponseCallback {
    fun preprocessHttpResponse(type: HttpRequestType, response: HttpResponse): Future<HttpResponse>
}
