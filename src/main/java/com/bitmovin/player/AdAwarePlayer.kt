/*
 * Relays this player's own playback events to a set of ad callbacks, using a player built with a
 * default configuration. The init block registers listeners on the player itself, and each one
 * iterates the shared adCallbacks set. Two flags carry state between events. firstPlayback decides
 * whether a play event is reported as a first play or as a resume. playbackFinished makes sure the
 * end is reported once per source, whichever of playback-finished or source-unloaded arrives
 * first. loadSource tells the callbacks about the source before loading it, then resets
 * firstPlayback.
 */
package com.bitmovin.player

import android.content.Context

import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.PlayingEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnPlayingListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.media.ProgressiveSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.core.ads.VideoAdPlayerCallback

/**
 * Player that forwards its playback events to the registered ad player callbacks.
 */
internal class AdAwarePlayer(context: Context) : BitmovinPlayer(context, PlayerConfiguration(), false) {
	/**
	 * Being a set, adding the same callback twice still gives it only one notification per event.
	 */
	private val adCallbacks = mutableSetOf<VideoAdPlayerCallback>()

	/**
	 * The tracker receives this same set object plus lambdas that read currentTime and duration
	 * each time they are invoked.
	 */
	private val timeChangedListener: OnTimeChangedListener = PlaybackTimeTracker(adCallbacks,
		{ currentTime }, { duration })

	private val playingListener = OnPlayingListener { event -> adCallbacks.forEach { it.onPlaying(event.time) } }

	private var firstPlayback = true
	private val playListener = OnPlayListener { event ->
		adCallbacks.forEach {
			// The flag is only cleared after the loop, so every callback gets onFirstPlay on the
			// same event; a later play after a pause gives onResume(event.time) instead.
			if (firstPlayback) it.onFirstPlay() else it.onResume(event.time)
		}

		firstPlayback = false
	}

	private var playbackFinished = false
	/**
	 * Shares its flag with the source-unloaded listener, so finishing and then unloading calls
	 * onEnded only once.
	 */
	private val playbackFinishedListener = OnPlaybackFinishedListener {
		if (playbackFinished) return@OnPlaybackFinishedListener

		playbackFinished = true
		adCallbacks.forEach { it.onEnded() }
	}

	private val sourceUnloadedListener = OnSourceUnloadedListener {
		if (playbackFinished) return@OnSourceUnloadedListener

		playbackFinished = true
		adCallbacks.forEach { it.onEnded() }
	}

	/**
	 * Clears the flag when a new source starts loading, so that source's end is reported again.
	 */
	private val sourceLoadListener = OnSourceLoadListener { playbackFinished = false }

	private val sourceLoadedListener = OnSourceLoadedListener {
		adCallbacks.forEach { it.onSourceLoaded() }
	}

	private val pausedListener = OnPausedListener { event -> adCallbacks.forEach { it.onPaused(event.time) } }

	private val errorListener = OnErrorListener { notifyError() }

	/**
	 * Property initializers and init blocks run in text order, so the listeners must stay declared
	 * above this block or they would be null here.
	 */
	init {
		addEventListener(errorListener)
		addEventListener(pausedListener)
		addEventListener(playListener)
		addEventListener(playingListener)
		addEventListener(playbackFinishedListener)
		addEventListener(sourceUnloadedListener)
		addEventListener(sourceLoadedListener)
		addEventListener(timeChangedListener)
		addEventListener(sourceLoadListener)
	}

	private fun notifyError() = adCallbacks.forEach { it.onError() }

	/**
	 * Called only from outside; it sends onFinished, separate from the onEnded sent by the
	 * listeners.
	 */
	fun notifyCallbacksFinished() = adCallbacks.forEach { it.onFinished() }

	fun loadSource(url: String) {
		val sourceItem: SourceItem
		try {
			// An IllegalArgumentException here falls back to a progressive source built from the
			// same URL.
			sourceItem = SourceItem(url)
		} catch (e: IllegalArgumentException) {
			// If the URL type is not recognized, default to Progressive
			sourceItem = SourceItem(ProgressiveSource(url))
		}

		// Callbacks learn of the item before load is called for it.
		adCallbacks.forEach { it.onLoadSource(sourceItem) }
		load(sourceItem)

		// reset firstPlayback to true for the newly loaded source
		firstPlayback = true
	}

	fun removeAdCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
		adCallbacks.remove(videoAdPlayerCallback)
	}

	fun addAdCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
		adCallbacks.add(videoAdPlayerCallback)
	}
}
