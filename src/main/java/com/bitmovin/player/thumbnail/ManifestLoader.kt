package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.util.toUri
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException

/**
 * Fetches thumbnail playlists. It blocks, so callers run it off the main thread.
 */
internal class ManifestLoader(private val dataSource: HttpDataSource) {

    /**
     * The bytes behind url, or a ThumbnailLoadingFailed warning when the request fails.
     */
    fun load(url: String): FetchResult = try {
        FetchResult.FetchSuccess(dataSource.execute("GET", url.toUri(), null, null))
    } catch (e: IOException) {
        FetchResult.FetchFailure(
            SourceEvent.Warning(SourceWarningCode.ThumbnailLoadingFailed, "Could not load $url: ${e.message}"),
        )
    }
}
