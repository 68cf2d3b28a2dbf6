package com.bitmovin.player.api.event

/**
 * Base class of every event a player, source or view emits.
 */
abstract class Event
