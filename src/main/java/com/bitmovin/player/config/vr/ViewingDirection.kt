package com.bitmovin.player.config.vr

/**
 * A direction of view in degrees.
 */
data class ViewingDirection(val yaw: Double, val pitch: Double, val roll: Double)
