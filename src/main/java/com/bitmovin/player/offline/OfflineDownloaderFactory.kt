/*
 * Maps the media source type of an offline content to the downloader that handles it, and lists
 * the entry types known to offline storage.
 */
package com.bitmovin.player.offline

import android.content.Context
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.offline.downloader.Downloader
import com.bitmovin.player.offline.downloader.dash.DashDownloader
import com.bitmovin.player.offline.downloader.hls.HlsDownloader
import com.bitmovin.player.offline.handler.progressive.ProgressiveDownloadHandler
import com.bitmovin.player.offline.handler.smooth.SmoothStreamingDownloadHandler
import com.bitmovin.player.offline.entry.ProgressiveEntryType
import com.bitmovin.player.offline.entry.ThumbnailEntryType
import com.bitmovin.player.offline.entry.adaptive.DashEntryType
import com.bitmovin.player.offline.entry.adaptive.HlsEntryType
import com.bitmovin.player.offline.entry.adaptive.SmoothEntryType
import com.bitmovin.player.offline.entry.base.OfflineEntryTypeBase

object OfflineDownloaderFactory {
    /**
     * Holds five entry types, including thumbnails, which createDownloader has no branch for.
     */
    @JvmField
    val downloaderTypes: Array<OfflineEntryTypeBase> = arrayOf(
        DashEntryType.ENTRY_TYPE,
        HlsEntryType.ENTRY_TYPE,
        SmoothEntryType.ENTRY_TYPE,
        ProgressiveEntryType.ENTRY_TYPE,
        ThumbnailEntryType.ENTRY_TYPE)

    /**
     * Create the downloader implementation from the given OfflineContent
     *
     * @param offlineContent    the offline content
     * @param contentID         the unique content identifier
     * @param context           the application context
     * @param flags             flags
     *
     * @return the created downloader
     */
    @JvmStatic
    fun createDownloader(offlineContent: OfflineContent, contentID: String, context: Context, flags: Int): Downloader? {
        // A source item without a type yields no downloader rather than an exception, so callers
        // must handle null.
        val type = offlineContent.sourceItem.type ?: return null
        // DASH and HLS get downloader classes, while Smooth Streaming and progressive get handler
        // classes. Each receives the same content, ID, context and flags. Any other type returns
        // null.
        return when (type) {
            MediaSourceType.DASH -> DashDownloader(offlineContent, contentID, context, flags)
            MediaSourceType.HLS -> HlsDownloader(offlineContent, contentID, context, flags)
            MediaSourceType.SMOOTH -> SmoothStreamingDownloadHandler(offlineContent, contentID, context, flags)
            MediaSourceType.PROGRESSIVE -> ProgressiveDownloadHandler(offlineContent, contentID, context, flags)
            else -> null // Unsupported SourceType
        }
    }
}
