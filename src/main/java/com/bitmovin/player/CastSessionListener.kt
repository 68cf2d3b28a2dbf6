/*
 * Turns Cast session lifecycle callbacks into player events. A starting session emits a
 * waiting-for-device event with the device's friendly name and 0.0. A started session is handed to
 * CastSessionHandler together with the emitter and messaging service. An ended session emits a
 * cast-stopped event, and the other callbacks do nothing.
 */
package com.bitmovin.player

import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.event.EventEmitter
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * Callbacks for various Cast session changes.
 */
internal class CastSessionListener(private val eventEmitter: EventEmitter,
								   private val castMessagingService: CastMessagingService) : SessionManagerListener<CastSession> {

	/**
	 * The error code is ignored, so a stopped event is emitted whether or not the session ended
	 * with an error.
	 */
	override fun onSessionEnded(session: CastSession?, error: Int) {
		eventEmitter.emit(CastStoppedEvent())
	}

	override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
		// No-op
	}

	override fun onSessionEnding(session: CastSession?) {
		// No-op
	}

	override fun onSessionResuming(session: CastSession?, sessionId: String) {
		// No-op
	}

	override fun onSessionSuspended(session: CastSession?, reason: Int) {
		// No-op
	}

	override fun onSessionResumeFailed(session: CastSession?, error: Int) {
		// No-op
	}

	override fun onSessionStarted(session: CastSession?, sessionId: String) {
		// A null session is skipped, so the handler never receives null.
		session?.let {
			CastSessionHandler.handleSessionStarted(it, eventEmitter, castMessagingService)
		}
	}

	override fun onSessionStarting(session: CastSession?) {
		// The safe-call chain passes a null name when the session or its device is null, rather
		// than throwing.
		eventEmitter.emit(CastWaitingForDeviceEvent(session?.castDevice?.friendlyName, 0.0))
	}

	override fun onSessionStartFailed(session: CastSession?, error: Int) {
		// No-op
	}
}
