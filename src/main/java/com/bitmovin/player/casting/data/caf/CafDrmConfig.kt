/*
 * Holds a protection system, license URL, request headers and credentials flag as one serializable
 * value.
 */
package com.bitmovin.player.casting.data.caf

import com.bitmovin.player.core.s.b as ProtectionSystem
import kotlinx.serialization.Serializable

@Serializable
internal data class CafDrmConfig(
    val protectionSystem: ProtectionSystem,
    val licenseUrl: String,
    val headers: Map<String, String>,
    val withCredentials: Boolean,
)
