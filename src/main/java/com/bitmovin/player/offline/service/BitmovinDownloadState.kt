/*
 * Bundles one track's download progress for an offline content item: its entry state, percentage
 * and downloaded byte count.
 */
package com.bitmovin.player.offline.service

import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.options.OfflineOptionEntryState

data class BitmovinDownloadState(
    val offlineContent: OfflineContent,
    val trackIdentifier: String,
    val state: OfflineOptionEntryState,
    val downloadedPercentage: Float,
    val downloadedBytes: Long,
)
