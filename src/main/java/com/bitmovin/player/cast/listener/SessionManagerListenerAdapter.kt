package com.bitmovin.player.cast.listener

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * A [SessionManagerListener] that ignores every change; subclasses override the ones they need.
 */
open class SessionManagerListenerAdapter : SessionManagerListener<CastSession> {
    override fun onSessionStarted(session: CastSession, sessionId: String) {}

    override fun onSessionEnded(session: CastSession, error: Int) {}
}
