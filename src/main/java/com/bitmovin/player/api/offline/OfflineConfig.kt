/*
 * Parcelable settings for offline downloads: limits on simultaneous downloads and segment
 * downloads (three each by default), download requirements from the download service's defaults,
 * and further tweaks.
 */
package com.bitmovin.player.api.offline

import android.os.Parcelable

import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.google.android.exoplayer2.scheduler.Requirements

import kotlinx.parcelize.Parcelize

@Parcelize
data class OfflineConfig(
    var maxSimultaneousDownloads: Int = 3,
    var maxSimultaneousSegmentDownloads: Int = 3,
    var requirements: Requirements = BitmovinDownloadService.DEFAULT_REQUIREMENTS,
    val tweaksConfig: OfflineTweaksConfig = OfflineTweaksConfig()
) : Parcelable
