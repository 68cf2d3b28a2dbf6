package com.bitmovin.player.api.deficiency.exception

/**
 * Thrown when a DRM configuration is not supported.
 */
public class UnsupportedDrmException : Exception {
    /**
     * Both constructors default to null, so a call with no argument is ambiguous.
     */
    public constructor(message: String? = null) : super(message)

    public constructor(cause: Throwable? = null) : super(cause)
}
