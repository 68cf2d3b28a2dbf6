/*
 * Connects a Bitmovin player to the Youbora PlayerAdapter. Listeners created in registerListeners
 * turn player events into start, pause, seek, stop and fatal-error calls, and the getters read
 * playhead, duration, speed and source URL from the player. Join is detected by a 100 ms timer
 * that fireStart starts and that stops itself once playback has moved. The listener instances are
 * kept in a list so unregisterListeners removes exactly those, and fireStop clears per-view state.
 */
package com.npaw.youbora.lib6.bitmovin

import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.SeekEvent
import com.bitmovin.player.api.event.data.SeekedEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnSeekListener
import com.bitmovin.player.api.event.listener.OnSeekedListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.config.media.MediaSourceType
import com.npaw.youbora.lib6.Timer
import com.npaw.youbora.lib6.adapter.PlayerAdapter

class BitmovinAdapter(player: BitmovinPlayer) : PlayerAdapter<BitmovinPlayer>(player) {

    private var lastReportedBitrate: Long = -1
    private var joinTimer: Timer? = null

    /**
     * Set by the first time-changed event of a view and cleared in resetValues; the join timer can
     * fire join only while it is true.
     */
    private var timeChangedEventTriggered: Boolean = false

    /**
     * Declared before the init block so the list exists when the constructor calls
     * registerListeners, because initializers and init blocks run in declaration order.
     */
    private val events = arrayListOf<EventListener<*>>()

    init {
        registerListeners()
    }

    override fun registerListeners() {
        super.registerListeners()

        // Join is reported once playback has actually advanced past the start
        joinTimer?.stop()
        // Built here but only started by fireStart; stopping an earlier timer first keeps a
        // repeated registration from leaving it running.
        joinTimer = Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                // Example: a playhead of 0.05 after a time-changed event does nothing, and a later
                // tick at 0.2 fires join and stops the timer.
                playhead?.takeIf { timeChangedEventTriggered && it > 0.1 }?.let {
                    fireJoin()
                    joinTimer?.stop()
                }
            }
        }, 100)

        monitorPlayhead(true, false, 800)

        events.add(object : OnPlayListener {
            override fun onPlay(playEvent: PlayEvent) {
                fireResume()
                fireStart()
            }
        })
        events.add(object : OnPausedListener {
            override fun onPaused(pausedEvent: PausedEvent) {
                firePause()
            }
        })
        events.add(object : OnSeekListener {
            override fun onSeek(seekEvent: SeekEvent) {
                fireSeekBegin()
            }
        })
        events.add(object : OnSeekedListener {
            override fun onSeeked(seekedEvent: SeekedEvent) {
                fireSeekEnd()
            }
        })
        events.add(object : OnTimeChangedListener {
            override fun onTimeChanged(timeChangedEvent: TimeChangedEvent) {
                timeChangedEventTriggered = true
            }
        })
        events.add(object : OnPlaybackFinishedListener {
            override fun onPlaybackFinished(playbackFinishedEvent: PlaybackFinishedEvent) {
                // Comparing with false means a null player stops nothing, and a finish during an
                // ad does not end the view.
                if (player?.isAd == false) {
                    fireStop()
                }
            }
        })
        events.add(object : OnAdBreakFinishedListener {
            override fun onAdBreakFinished(adBreakFinishedEvent: AdBreakFinishedEvent) {
                // The view ends after a post-roll break
                if (plugin?.getAdsAdapter()?.getPosition().toString() == "POST") {
                    fireStop()
                }
            }
        })
        events.add(object : OnErrorListener {
            override fun onError(errorEvent: ErrorEvent) {
                // Without a message the error code is dropped too; otherwise the code is sent as
                // text with the message.
                if (errorEvent.message == null) {
                    fireFatalError(null, "Unknown error", null)
                } else {
                    fireFatalError(errorEvent.code.toString(), errorEvent.message, null)
                }
            }
        })

        for (event in events) {
            player?.addEventListener(event)
        }
    }

    override fun unregisterListeners() {
        for (event in events) {
            player?.removeEventListener(event)
        }
        // registerListeners adds new instances, so the removed ones must not stay in the list.
        events.clear()
        joinTimer?.stop()

        super.unregisterListeners()
    }

    override fun getPlayrate(): Double {
        // While paused the base adapter's rate is reported instead of the player's playback speed.
        return if (flags.isPaused) {
            super.getPlayrate()
        } else {
            player?.playbackSpeed ?: super.getPlayrate()
        }
    }

    override fun getDuration(): Double? {
        // A null player or a duration of zero or below falls back to the base adapter.
        return player?.duration?.takeIf { it > 0 } ?: super.getDuration()
    }

    override fun getIsLive(): Boolean? {
        // Example: 120 gives false, infinity passes this test but returns true below, and a null
        // duration defers to the base adapter.
        val isLive = getDuration()?.takeIf { it > 0 }?.let { false }
        if (getDuration() == Double.POSITIVE_INFINITY) {
            return true
        }

        return isLive ?: super.getIsLive()
    }

    override fun getResource(): String? {
        player?.config?.sourceItem?.let {
            // Only HLS and DASH give a URL; other types or a null URL use the base resource.
            val url = when (it.type) {
                MediaSourceType.HLS -> it.hlsSource.url
                MediaSourceType.DASH -> it.dashSource.url
                else -> null
            }
            if (url != null) {
                return url
            }
        }
        return super.getResource()
    }

    override fun getPlayerName(): String? = "BitmovinPlayer"

    override fun getPlayhead(): Double? = player?.currentTime

    override fun getDroppedFrames(): Int? = player?.droppedVideoFrames

    /**
     * With the name above this yields "6.7.4-BitmovinPlayer".
     */
    override fun getVersion(): String = "6.7.4-" + getPlayerName()

    override fun fireStart(params: Map<String, String>) {
        super.fireStart(params)
        joinTimer?.start()
    }

    override fun fireStop(params: Map<String, String>) {
        super.fireStop(params)
        joinTimer?.stop()
        // Clearing the flag makes the next view wait for a fresh time-changed event before join.
        resetValues()
    }

    private fun resetValues() {
        lastReportedBitrate = -1
        timeChangedEventTriggered = false
    }

}
