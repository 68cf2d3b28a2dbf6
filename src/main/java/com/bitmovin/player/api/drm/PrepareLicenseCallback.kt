package com.bitmovin.player.api.drm

/**
 * Can be used to customize the license response received from the license server.
 */
public fun interface PrepareLicenseCallback {
    /**
     * Method that can be overridden to prepare the underlying drm license.
     */
    public fun prepareLicense(licenseResponse: ByteArray): ByteArray
}
