package com.bitmovin.player.core.thumbnail.source

import com.bitmovin.player.util.Resolution

/**
 * The image streams (EXT-X-IMAGE-STREAM-INF) of an HLS master playlist at baseUri.
 */
internal data class ThumbnailSource(val baseUri: String, val streamInfos: List<StreamInfo>) {

    /**
     * An image stream: its playlist URI as written in the master playlist and its resolution.
     */
    data class StreamInfo(val uri: String, val resolution: Resolution)
}
