package com.bitmovin.player

import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.cast.CastMediaFactory
import com.bitmovin.player.cast.data.CastDataRegistry
import com.bitmovin.player.cast.data.EventForwardingData
import com.bitmovin.player.config.RemoteControlConfiguration
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.config.track.SubtitleTrack
import com.bitmovin.player.core.cast.CastMessagingService
import com.bitmovin.player.core.config.ConfigService
import com.bitmovin.player.util.TimeUnits
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.common.api.PendingResult

import org.json.JSONObject

/**
 * Helper class for loading resources on a Google Cast device. If a media with the same ID is already loaded, the
 * command will be ignored.
 */
internal class CastPlaybackController(private val castMessagingService: CastMessagingService,
                     private val configurationService: ConfigService) {
	private var pendingLoad: PendingResult<RemoteMediaClient.MediaChannelResult>? = null
	/**
	 * Only meaningful while pendingLoad is non-null; the two are set and cleared together.
	 */
	private var loadedContentId: String? = null
	private var subtitleTracks: List<SubtitleTrack> = listOf()

	init {
		subscribeSourceLoaded()
	}

	/**
	 * Builds the json object that the receiver uses to know what events to forward.
	 */
	private fun buildCustomData(): JSONObject {
		// Lists every registered cast data key, so the receiver forwards all of those events.
		val keys = CastDataRegistry.castDataMap.keys.toTypedArray()
		return EventForwardingData(keys).toJsonObject()
	}

	private fun subscribeCastSourceLoaded() = castMessagingService.subscribeToSourceLoaded(::onSourceLoaded)

	/**
	 * Adds subtitles from the subtitle list. Should be called after media load.
	 */
	private fun addSubtitles() {
		for (track in subtitleTracks) {
			// Sends one message per track, in list order; an empty list sends nothing.
			castMessagingService.sendMessage("addSubtitle", track)
		}
	}

	/**
	 * Adds all subtitles in the subtitle list when media is loaded.
	 */
	private fun subscribeSourceLoaded() = castMessagingService.subscribe(SourceLoadedEvent::class, ::onSourceLoaded)

	private fun onSourceLoaded(event: SourceLoadedEvent) = addSubtitles()

	/**
	 * Also listens for source-loaded messages from the receiver; the local SourceLoadedEvent
	 * subscription is made in init.
	 */
	fun start() = subscribeCastSourceLoaded()

	/**
	 * Starts loading a media on Google Cast. If a media with the same contentId is already loading the load will be
	 * ignored.
	 *
	 * @param castSession The current [CastSession]. If there is no such session nothing happens.
	 */
	fun loadMediaOnCast(castSession: CastSession?,
	              autoplay: Boolean,
	              playbackSpeed: Double,
	              videoStartTime: Double,
	              timelineReferencePoint: TimelineReferencePoint,
	              forceReload: Boolean = false) {
		val sourceItem = configurationService.getSourceConfiguration()?.firstSourceItem ?: return
		val mediaFactory = CastMediaFactory(
			sourceItem, configurationService.getConfiguration().remoteControlConfiguration ?: RemoteControlConfiguration())
		// Updated before the session checks, so the tracks match the current source even when
		// nothing is sent to the device.
		subtitleTracks = sourceItem.subtitleTracks.toList()

		val session = castSession ?: return
		if (!session.isConnected) return

		val receiverVersion = BitmovinCastManager.getInstance().googleCastReceiverVersion

		// A pending load for the same content is kept as is. A pending load for other content is
		// cancelled and replaced.
		if (pendingLoad != null) {
			if (mediaFactory.isSameMedia(receiverVersion, loadedContentId)) {
				// We already have a pending load for the same content, nothing to do
				return
			} else {
				// Cancel this pending load, we have a new content to load
				pendingLoad?.cancel()
			}
		}

		pendingLoad = null
		loadedContentId = null

		val remoteMediaClient = session.remoteMediaClient

		// Without a remote media client nothing is loaded. With forceReload, the content already
		// on the device is not checked and the media is always sent again.
		val isMediaAlreadyLoaded = when {
			remoteMediaClient == null -> false
			!forceReload -> {
				// Case when media is already loaded and we don't want to force reload it
				remoteMediaClient.mediaInfo?.let { mediaFactory.isSameMedia(receiverVersion, it.contentId) } ?: false
			}
			else -> false
		}

		val mediaClientToUse = if (isMediaAlreadyLoaded) null else remoteMediaClient

		mediaClientToUse?.let { castMediaClient ->
			val mediaInfo = mediaFactory.createMediaInfo(
				receiverVersion,
				videoStartTime,
				timelineReferencePoint
			)

			loadedContentId = mediaInfo.contentId
			val loadRequest = MediaLoadRequestData.Builder()
				.setMediaInfo(mediaInfo)
				.setPlaybackRate(playbackSpeed)
				.setAutoplay(autoplay)
				.setCustomData(buildCustomData())

			// Only a START reference point sets the start position. The Cast request takes
			// milliseconds, so 12.5 seconds is sent as 12500.
			if (timelineReferencePoint == TimelineReferencePoint.START) {
				loadRequest.setCurrentTime(TimeUnits.secondsToMillis(videoStartTime))
			}

			pendingLoad = castMediaClient.load(loadRequest.build()).apply {
				// A cancelled load skips this reset, so a load that was replaced cannot clear the
				// fields of the load that replaced it.
				setResultCallback { result ->
					if (!result.status.isCanceled) {
						// The load finished, so nothing is pending anymore
						loadedContentId = null
						pendingLoad = null
					}
				}
			}
		}
	}
}
