package com.bitmovin.player

import android.content.Context
import com.bitmovin.player.api.event.data.CastStartedEvent
import com.bitmovin.player.api.event.data.CastStoppedEvent
import com.bitmovin.player.api.event.data.CastWaitingForDeviceEvent
import com.bitmovin.player.api.event.data.PlayingEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.services.config.ConfigService
import com.bitmovin.player.services.event.EventEmitter
import com.google.android.gms.cast.framework.CastContext
import kotlin.math.min

/**
 * Controller for handling Cast state.
 * Manages switch between local and remote playback.
 */
internal class CastSessionController(
    private val context: Context,
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
    private val localPlayer: LocalPlayer,
    private val remotePlayer: RemotePlayer,
    private val castMediaLoader: CastPlaybackController,
    private val isLocalPlayerInBackground: () -> Boolean
) {

    private var wasPlayingBeforeCast = false // Used for starting playback on the Cast device after connecting
    private var hasStarted = false // Retains information if the playback have already started for the current source

    init {
        // subscribe to events for resuming playback in Cast
        eventEmitter.on(PlayingEvent::class, ::onPlaying)
        eventEmitter.on(SourceLoadEvent::class, ::onSourceLoad)
        eventEmitter.on(CastStoppedEvent::class, ::onCastStopped)
        eventEmitter.on(CastStartedEvent::class, ::onCastStarted)
        eventEmitter.on(CastWaitingForDeviceEvent::class, ::onCastWaitingForDevice)
    }

    /**
     * Unsubscribes all event listeners registered by this controller.
     */
    fun dispose() {
        eventEmitter.off(::onPlaying)
        eventEmitter.off(::onSourceLoad)
        eventEmitter.off(::onCastWaitingForDevice)
        eventEmitter.off(::onCastStarted)
        eventEmitter.off(::onCastStopped)
    }

    /**
     * Handler for [CastStoppedEvent].
     */
    private fun onCastStopped(event: CastStoppedEvent) {
        // Live streams restore the offset from the live edge, and VOD streams restore the absolute
        // position reached on the Cast device.
        if (localPlayer.isLive) {
            localPlayer.timeShift(remotePlayer.timeShift)
        } else {
            localPlayer.seek(remotePlayer.currentTime)
        }

        // Local playback resumes only if the Cast device was playing and the local player is not
        // in the background.
        if (remotePlayer.isPlaying && !isLocalPlayerInBackground()) {
            localPlayer.play()
        }

        if (remotePlayer.isMuted) {
            localPlayer.mute()
        } else {
            localPlayer.unmute()
        }
    }

    /**
     * Handler for [CastStartedEvent].
     */
    private fun onCastStarted(event: CastStartedEvent) {
        if (localPlayer.isMuted) {
            remotePlayer.mute()
        }

        // Determine the offset to start playback with
        val currentSource = configService.getSourceConfiguration() ?: return
        val offset: Double
        val offsetTimelineReferencePoint: TimelineReferencePoint
        if (hasStarted) {
            if (localPlayer.isLive) {
                // Clamped to at most 0 relative to END. For example, a time shift of -30 stays
                // -30, and 5 becomes 0 (the live edge).
                offset = min(localPlayer.timeShift, 0.0)
                offsetTimelineReferencePoint = TimelineReferencePoint.END
            } else {
                // hasStarted is set by PlayingEvent, so the local position is meaningful only
                // after playback has begun.
                offset = localPlayer.currentTime
                offsetTimelineReferencePoint = TimelineReferencePoint.START
            }
        } else {
            // If playback didn't start yet, start from source config offset
            offset = currentSource.startOffset
            offsetTimelineReferencePoint = currentSource.startOffsetTimelineReference
        }

        val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
        castMediaLoader.loadMediaOnCast(
            castSession = session,
            autoplay = wasPlayingBeforeCast,
            playbackSpeed = localPlayer.playbackSpeed,
            videoStartTime = offset,
            timelineReferencePoint = offsetTimelineReferencePoint
        )
    }

    private fun onCastWaitingForDevice(event: CastWaitingForDeviceEvent) {
        // This must be read before pause(), which would make isPlaying false. It becomes
        // autoplay when media loads on Cast.
        wasPlayingBeforeCast = localPlayer.isPlaying
        localPlayer.pause()
    }

    private fun onPlaying(event: PlayingEvent) {
        hasStarted = true
    }

    private fun onSourceLoad(event: SourceLoadEvent) {
        // A new source has not played yet, so the next Cast start uses the source config offset.
        hasStarted = false
    }
}
