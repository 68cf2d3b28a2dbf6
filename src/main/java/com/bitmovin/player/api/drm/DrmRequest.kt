/*
 * An HttpRequest with url, headers, body and method, plus the DrmData attached to it.
 */
package com.bitmovin.player.api.drm

import com.bitmovin.player.api.network.HttpRequest

public class DrmRequest(
    public val drmData: DrmData,
    url: String,
    headers: Map<String, String>?,
    body: ByteArray?,
    httpMethod: String,
) : HttpRequest(url, headers, body, httpMethod)
