package com.bitmovin.player.api.deficiency.exception

/**
 * Thrown when no license key is provided in the PlayerConfig or in the app manifest.
 */
public class LicenseKeyMissingException : IllegalArgumentException(
    "A license key must be provided in the PlayerConfig or app manifest",
)
