package com.bitmovin.player.offline.service

import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManager
import com.bitmovin.player.offline.OfflineContentSerializer
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager

internal object DownloadManagerUtils {

    /**
     * Creates an [OfflineContent] instance for this [Download].
     *
     * @param flags The serializer flags the [OfflineContent] was written with.
     * @return The constructed [OfflineContent] instance.
     */
    internal fun Download.toOfflineContent(flags: Int): OfflineContent = createOfflineContent(this, flags)

    /**
     * @return `true` if every current download of this [DownloadManager] is being removed
     */
    internal fun DownloadManager.hasOnlyRemovingDownloads(): Boolean = allDownloadsRemoving(this)

    /**
     * @return The number of completed and failed downloads in the download index
     */
    internal fun DownloadManager.getFinishedDownloadCount(): Int = countFinishedDownloads(this)

    /**
     * Configures the DrmUpdateHandler for the current download session.
     *
     * @receiver The DrmUpdateHandler that should be configured.
     */
    internal fun DrmUpdateHandler.configureDrmUpdates() = applyDrmConfig(this)

    private fun createOfflineContent(download: Download, flags: Int): OfflineContent {
        val downloadRequest = download.request
        // The request data holds the serialized content. The flags are passed through unchanged to
        // restore it.
        return OfflineContentSerializer.deserialize(downloadRequest.data, flags)
    }

    private fun applyDrmConfig(handler: DrmUpdateHandler) {
        val offlineConfiguration = OfflineContentManager.offlineConfiguration
        // Updates are disabled when automatic DRM license handling is off. The global
        // configuration is read each time this runs.
        handler.setDrmUpdatesDisabled(!offlineConfiguration.tweaksConfiguration.shouldAutomaticallyHandleDrmLicenses)
    }

    /**
     * all() is true on an empty list, so a manager with no current downloads also returns true.
     */
    private fun allDownloadsRemoving(downloadManager: DownloadManager): Boolean =
        downloadManager.currentDownloads.all { it.state == Download.STATE_REMOVING }

    /**
     * Reads the persisted index rather than the current downloads, so finished entries from
     * earlier sessions count. Queued or in-progress ones do not.
     */
    private fun countFinishedDownloads(downloadManager: DownloadManager): Int =
        downloadManager.downloadIndex.getDownloads(Download.STATE_COMPLETED, Download.STATE_FAILED).use { it.count }
}
