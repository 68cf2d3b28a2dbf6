package com.bitmovin.player.api.deficiency.exception

/**
 * Thrown when the DRM license key expired.
 */
public class DrmLicenseKeyExpiredException @JvmOverloads constructor(
    message: String? = null,
) : RuntimeException(message)
