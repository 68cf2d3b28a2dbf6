/*
 * Pairs two durations for a DRM license: license and playback.
 */
package com.bitmovin.player.api.offline

data class DrmLicenseInformation(
        val licenseDuration: Long,
        val playbackDuration: Long
)
