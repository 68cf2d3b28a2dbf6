package com.bitmovin.player.cast

import android.content.Context
import com.bitmovin.player.api.casting.RemoteControlApi
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.cast.listener.SessionManagerListenerAdapter
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener

/**
 * The player's [RemoteControlApi] through [BitmovinCastManager]. Casting is on when the config
 * enables it and the app has initialised the manager; the app gives the manager its context with
 * updateContext. It emits CastAvailable when a device becomes available, CastStarted and
 * CastStopped as sessions start and end.
 */
internal class CastRemoteControl(
    context: Context,
    config: RemoteControlConfig,
    private val emit: (PlayerEvent) -> Unit,
) : RemoteControlApi {
    private val castContext = if (config.isCastEnabled && BitmovinCastManager.isInitialized()) {
        CastContext.getSharedInstance(context)
    } else {
        null
    }
    private var castState = castContext?.castState ?: CastState.NO_DEVICES_AVAILABLE

    private val castStateListener = CastStateListener { state ->
        if (castState == CastState.NO_DEVICES_AVAILABLE && state != CastState.NO_DEVICES_AVAILABLE) {
            emit(PlayerEvent.CastAvailable())
        }
        castState = state
    }

    private val sessionListener = object : SessionManagerListenerAdapter() {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            emit(PlayerEvent.CastStarted(session.castDevice?.friendlyName))
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            emit(PlayerEvent.CastStopped())
        }
    }

    init {
        castContext?.addCastStateListener(castStateListener)
        castContext?.sessionManager?.addSessionManagerListener(sessionListener, CastSession::class.java)
    }

    private val manager get() = castContext?.let { BitmovinCastManager.getInstance() }

    override fun castVideo() {
        if (isCastAvailable()) manager?.showDialog()
    }

    override fun castStop() {
        if (isCasting()) manager?.disconnect()
    }

    override fun isCasting(): Boolean = manager?.isConnected ?: false

    override fun isCastAvailable(): Boolean = manager?.isCastAvailable ?: false

    /**
     * Stops listening to the cast framework.
     */
    fun dispose() {
        castContext?.removeCastStateListener(castStateListener)
        castContext?.sessionManager?.removeSessionManagerListener(sessionListener, CastSession::class.java)
    }
}
