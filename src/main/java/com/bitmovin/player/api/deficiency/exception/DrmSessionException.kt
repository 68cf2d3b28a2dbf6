package com.bitmovin.player.api.deficiency.exception

/**
 * Thrown when an error occurs in a DRM session.
 */
public class DrmSessionException(cause: Throwable? = null) : Exception(cause)
