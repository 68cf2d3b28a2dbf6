package com.bitmovin.player.core.ads

import android.content.Context
import android.os.Handler
import com.bitmovin.player.api.advertising.Ad
import com.bitmovin.player.api.advertising.AdBreak
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdQuartile
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.core.internal.InternalEventEmitter
import com.bitmovin.player.util.getUserAgent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Plays the player's ad schedule around its content. A break is due once content reaches its
 * position ("pre" is 0, "post" the end of content, else a content time in seconds): it
 * interrupts content, plays its ads one after another through an engine of its own, and then
 * lets content go on where it stopped. Calls and events happen on the handler's looper.
 */
internal class AdScheduler(
    private val context: Context,
    private val handler: Handler,
    private val content: ExoPlayer,
    private val emitter: InternalEventEmitter<Event>,
    private val contentSpeed: () -> Float,
) {
    private class Scheduled(val item: AdItem, val time: Double)

    /** Breaks scheduled for the loaded source that have not played. */
    private val pending = mutableListOf<Scheduled>()
    /** Breaks that are due and wait for the running one. */
    private val queue = ArrayDeque<Scheduled>()
    /** What runs once the due breaks have played. */
    private var afterBreaks: (() -> Unit)? = null
    private var item: AdItem? = null
    private var adBreak: AdBreak? = null
    private var breakCount = 0
    private var adIndex = 0
    /** The engine of the running ad. */
    private var engine: ExoPlayer? = null
    private var adStarted = false
    private var quartiles = 0
    private var playWhenReady = true

    private val contentCheck = Runnable { watchContent() }
    private val breakStart = Runnable { nextBreak() }
    private val quartileCheck = Runnable { watchQuartiles() }

    /** True from AdBreakStarted to AdBreakFinished. */
    val isAd: Boolean get() = adBreak != null

    val isPlaying: Boolean get() = isAd && playWhenReady

    val isPaused: Boolean get() = isAd && !playWhenReady

    private val contentTime: Double get() = content.currentPosition / 1000.0

    init {
        content.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                handler.removeCallbacks(contentCheck)
                handler.post(contentCheck)
            }
        })
    }

    /**
     * Replaces the schedule with the one of the advertising config, for a source that loads. If
     * content is meant to play at once (the next source of a playlist), its pre-roll comes first.
     */
    fun load(schedule: List<AdItem>) {
        unload()
        schedule.forEach(::add)
        handler.post(contentCheck)
    }

    /**
     * Adds an item to the schedule of the loaded source; a break that is already due interrupts
     * playing content at once.
     */
    fun schedule(adItem: AdItem) {
        add(adItem)
        watchContent()
    }

    private fun add(adItem: AdItem) {
        val time = when (adItem.position) {
            "pre" -> 0.0
            "post" -> Double.POSITIVE_INFINITY
            else -> adItem.position.toDoubleOrNull()
        }
        if (time == null) {
            emitter.emit(PlayerEvent.Warning(PlayerWarningCode.AdDiscarded, "Ad position ${adItem.position} is not pre, post or a time"))
            return
        }
        pending += Scheduled(adItem, time)
        emitter.emit(PlayerEvent.AdScheduled(pending.sumOf { it.item.sources.size }))
    }

    /**
     * Plays the breaks due at the content position, or all that are left once content has
     * ended, and then runs then. At the end the breaks start once the engine has reported it.
     */
    fun playDueBreaks(atEnd: Boolean = false, then: () -> Unit) {
        val position = contentTime
        val due = pending.filter { atEnd || it.time <= position }.sortedBy { it.time }
        if (due.isEmpty()) return then()
        pending -= due
        queue += due
        afterBreaks = then
        if (atEnd) handler.post(breakStart) else nextBreak()
    }

    /**
     * Interrupts content that plays or is about to play once it reaches a break; else looks
     * again when it may have (at most a quarter second later, in case the speed changes).
     */
    private fun watchContent() {
        handler.removeCallbacks(contentCheck)
        if (isAd || !content.playWhenReady) return
        val next = pending.minOfOrNull { it.time }?.takeIf { it.isFinite() } ?: return
        val position = contentTime
        if (next <= position) {
            content.pause()
            playDueBreaks { content.play() }
        } else if (content.isPlaying) {
            handler.postDelayed(contentCheck, ((next - position) * 1000 / contentSpeed()).toLong().coerceIn(1, 250))
        }
    }

    private fun nextBreak() {
        val next = queue.removeFirstOrNull()
        if (next == null) {
            afterBreaks?.also { afterBreaks = null }?.invoke()
            return
        }
        val scheduleTime = if (next.time.isFinite()) next.time else content.duration / 1000.0
        val ads = next.item.sources.map { DefaultAd(it.tag) }
        item = next.item
        adBreak = DefaultAdBreak("adbreak-${++breakCount}", scheduleTime, ads)
        adIndex = -1
        playWhenReady = true
        emitter.emit(PlayerEvent.AdBreakStarted(adBreak))
        nextAd()
    }

    private fun nextAd() {
        val running = adBreak ?: return
        if (++adIndex == running.ads.size) {
            adBreak = null
            item = null
            emitter.emit(PlayerEvent.AdBreakFinished(running))
            nextBreak()
            return
        }
        adStarted = false
        quartiles = 0
        val player = ExoPlayer.Builder(context)
            .setLooper(handler.looper)
            .setUserAgent(getUserAgent(context))
            .build()
        engine = player
        player.addListener(AdListener(player))
        player.setMediaItem(MediaItem.fromUri(running.ads[adIndex].mediaFileUrl!!))
        player.prepare()
        if (playWhenReady) player.play()
    }

    /** Ends the running ad with event, and goes on with the next one. */
    private fun endAd(event: PlayerEvent) {
        handler.removeCallbacks(quartileCheck)
        engine?.also { engine = null }?.release()
        emitter.emit(event)
        nextAd()
    }

    private val runningAd: Ad? get() = if (engine == null) null else adBreak?.ads?.get(adIndex)

    fun skip() {
        endAd(PlayerEvent.AdSkipped(runningAd ?: return))
    }

    /**
     * Goes on with a paused ad. True while a break runs, so that content does not play then.
     */
    fun play(): Boolean {
        if (!isAd) return false
        if (!playWhenReady) {
            playWhenReady = true
            emitter.emit(PlayerEvent.Play(contentTime))
            engine?.play()
        }
        return true
    }

    /**
     * Pauses the running ad. True while a break runs.
     */
    fun pause(): Boolean {
        if (!isAd) return false
        if (playWhenReady) {
            playWhenReady = false
            engine?.pause()
            emitter.emit(PlayerEvent.Paused(contentTime))
        }
        return true
    }

    /**
     * Ends a running break without events and forgets the schedule.
     */
    fun unload() {
        handler.removeCallbacks(contentCheck)
        handler.removeCallbacks(breakStart)
        handler.removeCallbacks(quartileCheck)
        engine?.also { engine = null }?.release()
        adBreak = null
        item = null
        afterBreaks = null
        queue.clear()
        pending.clear()
    }

    /** Emits the quartiles the running ad has passed, and looks again at the next one. */
    private fun watchQuartiles() {
        val player = engine ?: return
        val durationMs = player.duration.takeIf { it != C.TIME_UNSET } ?: return
        while (engine === player && quartiles < 3 && player.currentPosition >= durationMs * (quartiles + 1) / 4) {
            emitter.emit(PlayerEvent.AdQuartile(AdQuartile.values()[quartiles++]))
        }
        if (engine === player && quartiles < 3 && player.isPlaying) {
            handler.postDelayed(quartileCheck, durationMs * (quartiles + 1) / 4 - player.currentPosition)
        }
    }

    /** Follows the engine of one ad; the ad's events stay apart from those of content. */
    private inner class AdListener(private val player: ExoPlayer) : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (player !== engine) return
            handler.removeCallbacks(quartileCheck)
            if (!isPlaying) return
            if (!adStarted) {
                adStarted = true
                val source = item!!.sources[adIndex]
                emitter.emit(
                    PlayerEvent.AdStarted(
                        source.type, null, adIndex, player.duration / 1000.0, adBreak!!.scheduleTime,
                        item!!.position, 0.0, runningAd,
                    ),
                )
            }
            watchQuartiles()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (player !== engine || playbackState != Player.STATE_ENDED) return
            watchQuartiles()
            endAd(PlayerEvent.AdFinished(runningAd))
        }

        override fun onPlayerError(error: PlaybackException) {
            if (player !== engine) return
            endAd(PlayerEvent.AdError(item, error.errorCode, error.message, item!!.sources[adIndex]))
        }
    }
}

/** An ad of a break: the media it plays. */
internal data class DefaultAd(override val mediaFileUrl: String?) : Ad

/** A break of the schedule as it plays. */
internal data class DefaultAdBreak(
    override val id: String,
    override val scheduleTime: Double,
    override val ads: List<Ad>,
) : AdBreak
