package com.bitmovin.player.api.deficiency.exception

/**
 * Thrown when an operation is not allowed in the current state.
 */
public class IllegalOperationException @JvmOverloads constructor(
    message: String? = null,
) : Exception(message)
