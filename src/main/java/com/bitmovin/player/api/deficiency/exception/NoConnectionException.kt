package com.bitmovin.player.api.deficiency.exception

import java.io.IOException

/**
 * Thrown when there is no network connection.
 */
public class NoConnectionException @JvmOverloads constructor(
    message: String? = null,
) : IOException(message)
