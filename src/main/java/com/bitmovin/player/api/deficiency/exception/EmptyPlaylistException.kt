package com.bitmovin.player.api.deficiency.exception

/**
 * Thrown when a playlist config has no sources.
 */
public class EmptyPlaylistException : IllegalArgumentException("Playlist config has no sources")
