package com.bitmovin.player

import android.os.Looper

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.DrmSessionManager

/**
 * Delegating [DrmSessionManager] that tracks Drm sessions to allow for releasing all active
 * sessions in [releaseAllSessions].
 */
internal class TrackingDrmSessionManager(private val manager: DefaultDrmSessionManager) : DrmSessionManager by manager {
	private val sessions = mutableListOf<DrmSession>()

	/**
	 * Release all acquired sessions.
	 */
	fun releaseAllSessions() {
		for (session in sessions) {
			// Drops only the reference this manager took in acquireSession.
			session.release(null)
		}

		// Cleared before release() so that a second call does not release the same sessions again.
		sessions.clear()
		release()
	}

	override fun acquireSession(playbackLooper: Looper,
	                            dispatcher: DrmSessionEventListener.EventDispatcher?,
	                            format: Format): DrmSession? {
		val session = manager.acquireSession(playbackLooper, dispatcher, format)
		if (session != null) {
			// Takes an extra reference owned by this manager, so the session stays open until
			// releaseAllSessions, even after the player releases its own reference. It is taken
			// without the dispatcher, as releaseAllSessions releases it without one.
			session.acquire(null)
			sessions += session
		}
		return session
	}

	override fun prepare() {
		manager.prepare()
	}

	override fun release() {
		manager.release()
	}
}
