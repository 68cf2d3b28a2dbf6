/*
 * Two download states match when both offline content and track identifier are equal.
 */
package com.bitmovin.player.offline.service

internal object DownloadStateUtils {
    @JvmStatic
    internal fun BitmovinDownloadState.isForSameTrack(other: BitmovinDownloadState): Boolean = this.offlineContent == other.offlineContent &&
        this.trackIdentifier == other.trackIdentifier
}
