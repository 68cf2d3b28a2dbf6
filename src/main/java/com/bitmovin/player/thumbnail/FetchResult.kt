package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.event.SourceEvent

/**
 * What ManifestLoader fetched: the bytes of a URL, or the warning that reports why it could not.
 */
internal sealed class FetchResult {
    class FetchSuccess(val bytes: ByteArray) : FetchResult()

    class FetchFailure(val warning: SourceEvent.Warning) : FetchResult()
}
