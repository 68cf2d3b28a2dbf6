/*
 * Carries two credential flags, one general and one for the manifest.
 */
package com.bitmovin.player.casting.data.caf

data class CafSourceOptions(
    val withCredentials: Boolean,
    val manifestWithCredentials: Boolean,
)
