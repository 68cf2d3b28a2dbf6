package com.bitmovin.player.config.vr

/**
 * A change of direction in degrees: x turns the yaw, y the pitch and z the roll.
 */
data class Vector3(val x: Double, val y: Double, val z: Double)
