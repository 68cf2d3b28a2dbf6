/*
 * Routes low-latency settings and readings to the active player, chosen on each call: none once
 * destroyed, the remote player while casting, otherwise the local player. Getters read from that
 * player and fall back to null or negative infinity when there is none. Setters do nothing after
 * destruction; otherwise they always write the local player and may also write the remote one.
 */
package com.bitmovin.player

import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.PlayerAPI
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration

/**
 * Routes all public [LowLatencyApi] calls
 * to the active player implementation ([LocalPlayer] or [RemotePlayer]),
 * based on the current playback target.
 */
internal class LowLatencyApiRouter(
    private val localPlayer: LocalPlayer,
    private val remotePlayerProvider: () -> RemotePlayer?,
    private val isDestroyed: () -> Boolean,
    private val isCasting: () -> Boolean
) : LowLatencyApi {

    // Returns the currently active player
    private fun resolveActivePlayer(): PlayerAPI? {
        // Destruction is checked first, so the remote provider is never asked after destruction;
        // while casting, a null remote player makes every getter fall back.
        return when {
            isDestroyed() -> null
            isCasting() -> remotePlayerProvider()
            else -> localPlayer
        }
    }

    override var catchupConfiguration: LowLatencySynchronizationConfiguration?
        get() = resolveActivePlayer()?.lowLatency?.catchupConfiguration
        set(value) {
            if (isDestroyed()) return

            // Both players get the value regardless of casting, so it holds on either side of a
            // switch.
            remotePlayerProvider()?.lowLatency?.catchupConfiguration = value
            localPlayer.lowLatency.catchupConfiguration = value
        }

    override var fallbackConfiguration: LowLatencySynchronizationConfiguration?
        get() = resolveActivePlayer()?.lowLatency?.fallbackConfiguration
        set(value) {
            if (isDestroyed()) return

            remotePlayerProvider()?.lowLatency?.fallbackConfiguration = value
            localPlayer.lowLatency.fallbackConfiguration = value
        }

    /**
     * Negative infinity stands for no active player, for example after destruction.
     */
    override val latency: Double
        get() = resolveActivePlayer()?.lowLatency?.latency
            ?: Double.NEGATIVE_INFINITY

    override var targetLatency: Double
        get() = resolveActivePlayer()?.lowLatency?.targetLatency
            ?: Double.NEGATIVE_INFINITY
        set(value) {
            if (isDestroyed()) return

            // Unlike the two configurations, target latency reaches the remote player only while
            // casting.
            if (isCasting()) {
                remotePlayerProvider()?.lowLatency?.targetLatency = value
            }
            localPlayer.lowLatency.targetLatency = value
        }
}
