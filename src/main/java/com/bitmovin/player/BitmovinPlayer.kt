/*
 * Implements Player on top of an ExoPlayer engine. load turns a PlaylistConfig into a list of
 * DefaultSource, and activate hands one source at a time to the engine. EngineListener turns
 * engine callbacks into PlayerEvent and SourceEvent through one InternalEventEmitter. Per-source
 * flags (prepared, sourceLoaded, ready, stalled, pendingSeek) are cleared on each activation and
 * unload, and they gate which events fire, so each source gets a single Loaded and a single Ready.
 * Play and pause go through AdScheduler first, which may handle them itself. When a source ends,
 * due ad breaks play, and then the next source is activated or PlaybackFinished is emitted.
 */
package com.bitmovin.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.ViewGroup
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.buffer.BufferLevel
import com.bitmovin.player.api.buffer.BufferType
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.exception.EmptyPlaylistException
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventEmitter
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.event.data.SeekPosition
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.media.MediaType
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.playlist.PlaylistApi
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.source.TimelineReferencePoint
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.cast.CastRemoteControl
import com.bitmovin.player.core.ads.AdScheduler
import com.bitmovin.player.core.drm.DrmLicenseCallback
import com.bitmovin.player.core.drm.psshDataOf
import com.bitmovin.player.core.internal.DefaultSource
import com.bitmovin.player.core.internal.InternalEventEmitter
import com.bitmovin.player.core.internal.SourceThumbnailLoader
import com.bitmovin.player.core.internal.subtitleConfigurationsOf
import com.bitmovin.player.core.metadata.MetadataService
import com.bitmovin.player.core.vr.VrService
import com.bitmovin.player.util.getUserAgent
import com.bitmovin.player.vr.VrApiWrapper
import com.bitmovin.player.vr.orientation.GyroscopicOrientationProvider
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.Player as EnginePlayer
import kotlin.reflect.KClass

/**
 * The player that Player.create returns. It plays its sources, one after another, through the
 * media engine, and turns what the engine reports into PlayerEvent and SourceEvent. All calls and
 * events happen on the looper of the thread that created it.
 */
class BitmovinPlayer(context: Context, override val config: PlayerConfig) : Player {
    /**
     * Uses the calling thread's looper, or the main looper when that thread has none; the engine,
     * the emitter and the TimeChanged ticker all run on it.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val eventEmitter = InternalEventEmitter.create<Event>(handler)
    /**
     * Cast events go into the same emitter as playback events.
     */
    private val remoteControl = CastRemoteControl(context, config.remoteControlConfig) { eventEmitter.emit(it) }
    /**
     * The engine is bound to the handler's looper, so its listener callbacks arrive on the thread
     * that emits events.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context)
        .setLooper(handler.looper)
        .setUserAgent(getUserAgent(context))
        .build()
    /** Fetches licences and thumbnails; the engine fetches the media itself. */
    private val dataSource = DefaultHttpDataSource(getUserAgent(context))
    private val metadata = MetadataService(eventEmitter::emit)
    private val thumbnailLoader = SourceThumbnailLoader(context, dataSource, config.tweaksConfig)
    /**
     * The speed lambda is read whenever the scheduler calls it, so it sees the current
     * playbackSpeed rather than the value at construction.
     */
    private val ads = AdScheduler(context, handler, exoPlayer, eventEmitter) { speed }

    /**
     * The playlist. activeIndex is -1 while nothing is loaded, which makes activeSource null; most
     * public calls check this first.
     */
    private val sources = mutableListOf<DefaultSource>()
    private var activeIndex = -1
    private val activeSource: DefaultSource? get() = sources.getOrNull(activeIndex)

    /** The engine was asked to load the active source (preload, play or AdaptationConfig.preload). */
    private var prepared = false
    /** SourceEvent.Loaded was emitted for the active source. */
    private var sourceLoaded = false
    /** PlayerEvent.Ready was emitted for the active source. */
    private var ready = false
    /**
     * Set when the engine buffers after Ready while it should play; the next READY clears it and
     * emits StallEnded.
     */
    private var stalled = false
    /**
     * The Seek or TimeShift event awaiting onSeekProcessed, which answers it with Seeked or
     * TimeShifted. Seeks made without emitSeek leave it null and get no answer.
     */
    private var pendingSeek: PlayerEvent? = null
    /**
     * Marks a pause made by onStop, so onStart resumes only playback that onStop paused; play
     * clears it.
     */
    private var pausedByStop = false
    /**
     * muted and volumeLevel are kept apart, so unmute restores the level that was set before
     * muting.
     */
    private var muted = config.playbackConfig.isMuted
    private var volumeLevel = 100
    private var speed = 1f
    private var adViewGroup: ViewGroup? = null
    private var maxSelectableVideoBitrate = config.adaptationConfig.maxSelectableVideoBitrate
    /**
     * Targets in seconds per buffer type. Both keys are present from the start, so getValue in
     * bufferApiGetLevel and applyBufferTargets finds them.
     */
    private val bufferTargets = mutableMapOf(
        BufferType.ForwardDuration to config.bufferConfig.audioAndVideo.forwardDuration,
        BufferType.BackwardDuration to 0.0,
    )

    /**
     * Emits TimeChanged and reposts itself every timeChangedInterval seconds; an interval of 0.2
     * gives 200 ms. It is started by onIsPlayingChanged(true) and removed when playback stops or
     * source state resets.
     */
    private val timeChangedTick = object : Runnable {
        override fun run() {
            // Metadata is advanced to the engine position before TimeChanged is emitted.
            metadata.advanceTo(exoPlayer.currentPosition)
            eventEmitter.emit(PlayerEvent.TimeChanged(currentTime))
            handler.postDelayed(this, (config.tweaksConfig.timeChangedInterval * 1000).toLong())
        }
    }

    /**
     * Pushes the configured buffer targets, volume and bitrate limit into the engine before any
     * source loads.
     */
    init {
        exoPlayer.addListener(EngineListener())
        applyBufferTargets()
        applyVolume()
        applyMaxSelectableVideoBitrate()
    }

    override fun <E : Event> on(eventClass: KClass<E>, action: (E) -> Unit) = eventEmitter.on(eventClass, action)

    override fun <E : Event> off(eventClass: KClass<E>, action: (E) -> Unit) = eventEmitter.off(eventClass, action)

    override fun <E : Event> off(action: (E) -> Unit) = eventEmitter.off(action)

    override fun <E : Event> next(eventClass: KClass<E>, action: (E) -> Unit) = eventEmitter.next(eventClass, action)

    // Loading

    override fun load(sourceConfig: SourceConfig) = load(Source.create(sourceConfig))

    override fun load(source: Source) = load(PlaylistConfig(listOf(source)))

    /**
     * Loading replaces the whole playlist. An empty playlist throws before anything is unloaded.
     * Otherwise the previous playlist is unloaded, with its Unloaded event, before the first new
     * source activates. Every source must be a DefaultSource, or the cast fails.
     */
    override fun load(playlistConfig: PlaylistConfig) {
        if (playlistConfig.sources.isEmpty()) throw EmptyPlaylistException()
        unload()
        sources.addAll(playlistConfig.sources.map { it as DefaultSource })
        activate(0)
    }

    /**
     * Asks the engine to load the active source without playing; it does nothing when no source is
     * loaded or the engine is already prepared.
     */
    override fun preload() {
        if (activeSource != null && !prepared) prepare()
    }

    /**
     * Does nothing, and emits no Unloaded, when no source is active. The source is captured first
     * because the list is cleared before its Unloaded event goes out.
     */
    override fun unload() {
        val source = activeSource ?: return
        source.detachTracks()
        exoPlayer.stop()
        ads.unload()
        resetSourceState()
        sources.clear()
        activeIndex = -1
        emitSource(source, SourceEvent.Unloaded())
    }

    /**
     * Unloaded is emitted before Destroy, and the emitter is cleared last so listeners still
     * receive Destroy.
     */
    override fun destroy() {
        unload()
        exoPlayer.release()
        remoteControl.dispose()
        eventEmitter.emit(PlayerEvent.Destroy())
        eventEmitter.clear()
    }

    /**
     * Switches the engine to sources[index]. The previous source's tracks are detached and
     * per-source state is reset, then Load is emitted before the media item is set. The ad
     * schedule is loaded again for every source. The engine is prepared at once when preloading is
     * configured or when it is already set to play, as it is after a playlist transition.
     */
    private fun activate(index: Int) {
        activeSource?.detachTracks()
        activeIndex = index
        val source = sources[index]
        resetSourceState()
        vrService.load(source.config.vrConfig)
        emitSource(source, SourceEvent.Load(source))
        exoPlayer.setMediaItem(mediaItemOf(source.config))
        // Track events reach both the source's and the player's listeners through emitSource.
        source.attachTracks(exoPlayer, config.playbackConfig, eventEmitter::emit) { emitSource(source, it) }
        ads.load(config.advertisingConfig.schedule)
        if (config.adaptationConfig.preload || exoPlayer.playWhenReady) prepare()
    }

    /**
     * Setting prepared makes play and preload prepare the engine only once per source.
     */
    private fun prepare() {
        prepared = true
        exoPlayer.prepare()
    }

    /**
     * Clears only state tied to the active source; the playlist, volume, speed and pausedByStop
     * are left as they are.
     */
    private fun resetSourceState() {
        handler.removeCallbacks(timeChangedTick)
        thumbnailLoader.cancel()
        prepared = false
        sourceLoaded = false
        ready = false
        stalled = false
        pendingSeek = null
    }

    /**
     * The SourceType picks the MIME type, a drmConfig adds a DRM configuration whose licence
     * requests go through dataSource, and subtitle configurations come from the source config.
     */
    private fun mediaItemOf(sourceConfig: SourceConfig): MediaItem = MediaItem.Builder()
        .setUri(sourceConfig.url)
        .setMimeType(
            when (sourceConfig.type) {
                SourceType.Dash -> MimeTypes.APPLICATION_MPD
                SourceType.Hls -> MimeTypes.APPLICATION_M3U8
                SourceType.Smooth -> MimeTypes.APPLICATION_SS
                SourceType.Progressive -> MimeTypes.VIDEO_MP4
            },
        )
        .setDrmConfiguration(
            sourceConfig.drmConfig?.let {
                MediaItem.DrmConfiguration.Builder(it.uuid).setMediaDrmCallback(DrmLicenseCallback(it, dataSource)).build()
            },
        )
        .setSubtitleConfigurations(subtitleConfigurationsOf(sourceConfig))
        .build()

    // Playback

    override fun play() {
        activeSource ?: return
        // When the ad scheduler handles the call (returns true), content playback is not started.
        if (ads.play()) {
            pausedByStop = false
            return
        }
        // A call while content already plays does nothing, except after the end, where it
        // restarts.
        if (exoPlayer.playWhenReady && exoPlayer.playbackState != EnginePlayer.STATE_ENDED) return
        pausedByStop = false
        metadata.resume()
        if (exoPlayer.playbackState == EnginePlayer.STATE_ENDED) exoPlayer.seekTo(0)
        eventEmitter.emit(PlayerEvent.Play(currentTime))
        if (!prepared) prepare()
        // Due ad breaks play first; the engine starts content in the callback.
        ads.playDueBreaks { exoPlayer.play() }
    }

    override fun pause() {
        // Returns early when there is no source, when the ad scheduler handles the pause, or when
        // content is already paused, so Paused is emitted once per pause.
        if (activeSource == null || ads.pause() || !exoPlayer.playWhenReady) return
        exoPlayer.pause()
        metadata.pause()
        eventEmitter.emit(PlayerEvent.Paused(currentTime))
    }

    override fun seek(time: Double) {
        val source = activeSource ?: return
        // A live stream moves only through timeShift; here a seek emits a Warning and does
        // nothing.
        if (isLive) {
            eventEmitter.emit(PlayerEvent.Warning(PlayerWarningCode.IncorrectApiUsage, "A live stream cannot seek; use timeShift"))
            return
        }
        // This path emits no Seek and sets no pendingSeek, so no Seeked follows either.
        if (!sourceLoaded) {
            // Before the media is known, a seek only sets where playback starts.
            exoPlayer.seekTo((time * 1000).toLong())
            return
        }
        // Clamps into the media: with duration 60, seek(75) goes to 60 and seek(-5) goes to 0.
        // While the duration is -1, only the lower bound applies.
        val target = if (duration >= 0) time.coerceIn(0.0, duration) else time.coerceAtLeast(0.0)
        // Seek carries the position from before the move; the engine then seeks in milliseconds.
        emitSeek(PlayerEvent.Seek(SeekPosition(source, currentTime), SeekPosition(source, target)))
        exoPlayer.seekTo((target * 1000).toLong())
    }

    /**
     * Moves a live stream to offset seconds behind its live edge (0 is the edge), within
     * maxTimeShift. Does nothing for VOD or while time shift is disabled.
     */
    override fun timeShift(offset: Double) {
        if (!isLive || !config.playbackConfig.isTimeShiftEnabled) return
        // Offsets are negative seconds behind the edge. coerceIn keeps them between maxTimeShift
        // and 0: -90 in a 60 s window becomes -60, and a positive offset becomes 0.
        val target = offset.coerceIn(maxTimeShift, 0.0)
        // The live edge is currentTime minus timeShift, so the target is the edge plus the offset.
        // At currentTime 100, timeShift -10 and offset -30, this gives 100 - 30 + 10 = 80.
        val targetTime = currentTime + target - timeShift
        emitSeek(PlayerEvent.TimeShift(currentTime, targetTime))
        exoPlayer.seekTo((targetTime * 1000).toLong())
    }

    /**
     * Records the event so onSeekProcessed can answer it, and resets metadata before the event
     * goes out.
     */
    private fun emitSeek(event: PlayerEvent) {
        pendingSeek = event
        metadata.reset()
        eventEmitter.emit(event)
    }

    /**
     * Muted is emitted only on a change, so repeated calls emit it once.
     */
    override fun mute() {
        if (muted) return
        muted = true
        applyVolume()
        eventEmitter.emit(PlayerEvent.Muted())
    }

    override fun unmute() {
        if (!muted) return
        muted = false
        applyVolume()
        eventEmitter.emit(PlayerEvent.Unmuted())
    }

    /**
     * Muting sends 0 without touching volumeLevel; otherwise the level maps to the engine's 0 to 1
     * range, so 40 gives 0.4.
     */
    private fun applyVolume() = exoPlayer.setVolume(if (muted) 0f else volumeLevel / 100f)

    override var volume: Int
        get() = volumeLevel
        set(value) {
            // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0. The engine
            // gets the new level at once unless muted.
            volumeLevel = value.coerceIn(0, 100)
            applyVolume()
        }

    override var playbackSpeed: Float
        get() = speed
        set(value) {
            speed = value
            exoPlayer.setPlaybackSpeed(value)
        }

    override val isMuted: Boolean get() = muted

    /**
     * During an ad the scheduler answers. For content, playing means Ready was reached, the engine
     * wants to play, and it is ready or buffering, so a stall still counts as playing.
     */
    override val isPlaying: Boolean
        get() = if (isAd) ads.isPlaying else ready && exoPlayer.playWhenReady &&
            exoPlayer.playbackState.let { it == EnginePlayer.STATE_READY || it == EnginePlayer.STATE_BUFFERING }

    /**
     * Before Ready, a source is neither playing nor paused.
     */
    override val isPaused: Boolean get() = if (isAd) ads.isPaused else ready && !exoPlayer.playWhenReady

    override val isStalled: Boolean get() = stalled

    override val isLive: Boolean get() = exoPlayer.isCurrentMediaItemLive

    /**
     * The engine position in milliseconds, as seconds; 0 while nothing is loaded.
     */
    override val currentTime: Double get() = if (activeSource == null) 0.0 else exoPlayer.currentPosition / 1000.0

    /**
     * -1 while unknown, infinite for a live stream.
     */
    override val duration: Double
        get() = when {
            // The duration is -1 until the source's first timeline arrives, and also while the
            // engine reports no duration.
            !sourceLoaded -> -1.0
            isLive -> Double.POSITIVE_INFINITY
            exoPlayer.duration == C.TIME_UNSET -> -1.0
            else -> exoPlayer.duration / 1000.0
        }

    /**
     * Negative: a 60 s live window gives -60. VOD gives 0.
     */
    override val maxTimeShift: Double get() = if (isLive) -exoPlayer.liveWindowDurationMs / 1000.0 else 0.0

    /**
     * How far playback sits behind the live edge, as a negative number of seconds.
     */
    override val timeShift: Double get() = if (isLive) -exoPlayer.currentLiveOffset / 1000.0 else 0.0

    override val lowLatency: LowLatencyApi = object : LowLatencyApi {
        // Latency is timeShift with its sign flipped, so a timeShift of -4 gives 4 s.
        override val latency: Double get() = -timeShift
    }

    /**
     * The wall-clock time, in seconds since the epoch, of playback time 0 when the manifest gives
     * it (HLS EXT-X-PROGRAM-DATE-TIME, DASH availabilityStartTime); else 0.
     */
    override val playbackTimeOffsetToAbsoluteTime: Double
        get() = when (val manifest = exoPlayer.currentManifest) {
            is HlsManifest -> manifest.mediaPlaylist.startTimeUs.takeIf { it != C.TIME_UNSET }?.let { it / 1e6 } ?: 0.0
            is DashManifest -> manifest.availabilityStartTimeMs.takeIf { it != C.TIME_UNSET }
                ?.let { (it + (manifest.periods.firstOrNull()?.startMs ?: 0)) / 1000.0 } ?: 0.0
            else -> 0.0
        }

    /**
     * Minus the playback time at which a live stream's window starts; 0 for VOD.
     */
    override val playbackTimeOffsetToRelativeTime: Double
        get() = if (isLive) -(currentTime - timeShift + maxTimeShift) else 0.0

    /**
     * 0 when no source is active or no video quality is selected.
     */
    override val currentVideoFrameRate: Float get() = activeSource?.selectedVideoQuality?.frameRate ?: 0f

    /**
     * The engine decodes nothing, so it drops no frames.
     */
    override val droppedVideoFrames: Int get() = 0

    // Surfaces and lifecycle

    override fun setSurface(surface: Surface?) = exoPlayer.setVideoSurface(surface)

    override fun setSurface(surfaceHolder: SurfaceHolder) = exoPlayer.setVideoSurfaceHolder(surfaceHolder)

    override fun setAdViewGroup(adViewGroup: ViewGroup?) {
        this.adViewGroup = adViewGroup
    }

    /**
     * Resumes only playback that onStop paused.
     */
    override fun onStart() {
        if (pausedByStop) play()
    }

    /**
     * Playback goes on while the activity is only paused, as under picture-in-picture.
     */
    override fun onResume() {}

    override fun onPause() {}

    /**
     * Playback pauses while the activity is not visible, and goes on at onStart.
     */
    override fun onStop() {
        // Pauses only when content or an ad plays with a source loaded. pausedByStop is set after
        // pause, and play clears it again on resume.
        if ((exoPlayer.playWhenReady || ads.isPlaying) && activeSource != null) {
            pause()
            pausedByStop = true
        }
    }

    // Sources, playlist and APIs

    override val source: Source? get() = activeSource

    override val playlist: PlaylistApi = object : PlaylistApi {
        // Returns a copy, so callers cannot change the playlist through it.
        override val sources: List<Source> get() = this@BitmovinPlayer.sources.toList()
    }

    override val buffer: BufferApi = PlayerBufferApi(this)

    /**
     * The forward level is what the engine buffered ahead of the position: position 10 s and
     * buffered to 25 s gives 15 s. The backward level is the position minus the start of the back
     * buffer. The target comes from bufferTargets. The media type is only passed through, and with
     * no source the level is 0.
     */
    internal fun bufferApiGetLevel(type: BufferType, media: MediaType): BufferLevel {
        val position = exoPlayer.currentPosition
        val levelMs = when {
            activeSource == null -> 0
            type == BufferType.ForwardDuration -> exoPlayer.bufferedPosition - position
            else -> position - exoPlayer.backBufferStartPosition
        }
        return BufferLevel(levelMs / 1000.0, bufferTargets.getValue(type), media, type)
    }

    /**
     * Stores the target in seconds and pushes both targets to the engine in milliseconds, so 30.0
     * becomes 30000.
     */
    internal fun bufferApiSetTargetLevel(type: BufferType, targetLevel: Double) {
        bufferTargets[type] = targetLevel
        applyBufferTargets()
    }

    private fun applyBufferTargets() = exoPlayer.setBufferDurationsMs(
        (bufferTargets.getValue(BufferType.ForwardDuration) * 1000).toLong(),
        (bufferTargets.getValue(BufferType.BackwardDuration) * 1000).toLong(),
    )

    /**
     * Declared after init, which does not use it; activate is its first user, and activate runs
     * only after construction through load.
     */
    private val vrService = VrService(handler, eventEmitter, GyroscopicOrientationProvider(context))

    override val vr: VrApi = VrApiWrapper(vrService)

    // Tracks, qualities and thumbnails of the active source

    override fun setMaxSelectableVideoBitrate(bitrate: Int) {
        // Stored so it can be applied again on top of the engine's current track selection
        // parameters.
        maxSelectableVideoBitrate = bitrate
        applyMaxSelectableVideoBitrate()
    }

    /**
     * The engine selects no higher video bitrate by itself, and the sources offer no higher quality.
     */
    private fun applyMaxSelectableVideoBitrate() {
        // Rebuilds from the current parameters, so other selection settings stay as they are.
        exoPlayer.trackSelectionParameters =
            exoPlayer.trackSelectionParameters.buildUpon().setMaxVideoBitrate(maxSelectableVideoBitrate).build()
    }

    /**
     * These deprecated calls forward to the active source and do nothing when none is loaded.
     */
    @Deprecated("Use Source.setAudioTrack", replaceWith = ReplaceWith("source?.setAudioTrack(trackId)"))
    override fun setAudio(trackId: String) { activeSource?.setAudioTrack(trackId) }

    @Deprecated("Use Source.setAudioQuality", replaceWith = ReplaceWith("source?.setAudioQuality(qualityId)"))
    override fun setAudioQuality(qualityId: String) { activeSource?.setAudioQuality(qualityId) }

    @Deprecated("Use Source.setSubtitleTrack", replaceWith = ReplaceWith("source?.setSubtitleTrack(trackId)"))
    override fun setSubtitle(trackId: String) { activeSource?.setSubtitleTrack(trackId) }

    @Deprecated("Use Source.removeSubtitleTrack", replaceWith = ReplaceWith("source?.removeSubtitleTrack(trackId)"))
    override fun removeSubtitle(trackId: String) { activeSource?.removeSubtitleTrack(trackId) }

    @Deprecated("Use Source.setVideoQuality", replaceWith = ReplaceWith("source?.setVideoQuality(qualityId)"))
    override fun setVideoQuality(qualityId: String) { activeSource?.setVideoQuality(qualityId) }

    @Deprecated("Use Source.getThumbnail", replaceWith = ReplaceWith("source?.getThumbnail(time)"))
    override fun getThumbnail(time: Double): Thumbnail? = activeSource?.getThumbnail(time)

    /**
     * These getters fall back to NO_VIDEO_QUALITY, NO_AUDIO_QUALITY or an empty list when no
     * source is active.
     */
    @Deprecated("Use Source.selectedVideoQuality", replaceWith = ReplaceWith("source?.selectedVideoQuality"))
    override val videoQuality: VideoQuality get() = activeSource?.selectedVideoQuality ?: NO_VIDEO_QUALITY

    @Deprecated("Use Source.availableVideoQualities", replaceWith = ReplaceWith("source?.availableVideoQualities"))
    override val availableVideoQualities: List<VideoQuality> get() = activeSource?.availableVideoQualities ?: emptyList()

    @Deprecated("Use Source.selectedAudioQuality", replaceWith = ReplaceWith("source?.selectedAudioQuality"))
    override val audioQuality: AudioQuality get() = activeSource?.selectedAudioQuality ?: NO_AUDIO_QUALITY

    @Deprecated("Use Source.availableAudioQualities", replaceWith = ReplaceWith("source?.availableAudioQualities"))
    override val availableAudioQualities: List<AudioQuality> get() = activeSource?.availableAudioQualities ?: emptyList()

    /**
     * Same value as videoQuality, without the deprecation.
     */
    override val playbackVideoData: VideoQuality get() = activeSource?.selectedVideoQuality ?: NO_VIDEO_QUALITY

    override val playbackAudioData: AudioQuality get() = activeSource?.selectedAudioQuality ?: NO_AUDIO_QUALITY

    @Deprecated("Use Source.selectedAudioTrack", replaceWith = ReplaceWith("source?.selectedAudioTrack"))
    override val audio: AudioTrack? get() = activeSource?.selectedAudioTrack

    @Deprecated("Use Source.availableAudioTracks", replaceWith = ReplaceWith("source?.availableAudioTracks"))
    override val availableAudio: List<AudioTrack> get() = activeSource?.availableAudioTracks ?: emptyList()

    @Deprecated("Use Source.selectedSubtitleTrack", replaceWith = ReplaceWith("source?.selectedSubtitleTrack"))
    override val subtitle: SubtitleTrack? get() = activeSource?.selectedSubtitleTrack

    @Deprecated("Use Source.availableSubtitleTracks", replaceWith = ReplaceWith("source?.availableSubtitleTracks"))
    override val availableSubtitles: List<SubtitleTrack> get() = activeSource?.availableSubtitleTracks ?: emptyList()

    // Ads and casting

    override val isAd: Boolean get() = ads.isAd

    override fun scheduleAd(adItem: AdItem) = ads.schedule(adItem)

    override fun skipAd() = ads.skip()

    override fun castVideo() = remoteControl.castVideo()

    override fun castStop() = remoteControl.castStop()

    override fun isCasting(): Boolean = remoteControl.isCasting()

    override fun isCastAvailable(): Boolean = remoteControl.isCastAvailable()

    // Engine reports

    private fun emitSource(source: DefaultSource, event: SourceEvent) {
        // Source listeners get the event before player listeners.
        source.emit(event)
        eventEmitter.emit(event)
    }

    /**
     * Its callbacks arrive on the handler's looper, and those that need a source ignore the call
     * when none is active.
     */
    private inner class EngineListener : EnginePlayer.Listener {
        override fun onTimelineChanged() {
            val source = activeSource ?: return
            // Only the first timeline change of a source counts; sourceLoaded makes later ones
            // return here.
            if (sourceLoaded) return
            sourceLoaded = true
            // The start offset is applied before Loaded is emitted.
            applyStartOffset(source)
            emitSource(source, SourceEvent.Loaded(source))
            psshDataOf(exoPlayer.currentManifest).forEach { emitSource(source, SourceEvent.DrmDataParsed(it)) }
            thumbnailLoader.load(source, exoPlayer.currentManifest, isLive) { emitSource(source, it) }
            // DurationChanged goes from -1 to the now-known duration, which is infinite for a live
            // stream.
            emitSource(source, SourceEvent.DurationChanged(-1.0, duration))
            metadata.load(exoPlayer.currentManifest).forEach { emitSource(source, it) }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            val source = activeSource ?: return
            when (playbackState) {
                EnginePlayer.STATE_READY -> {
                    if (stalled) {
                        stalled = false
                        eventEmitter.emit(PlayerEvent.StallEnded())
                    }
                    // Ready fires once per source; later READY states only end stalls. Autoplay
                    // goes through play, which does nothing if content already plays.
                    if (!ready) {
                        ready = true
                        eventEmitter.emit(PlayerEvent.Ready())
                        if (config.playbackConfig.isAutoplayEnabled) play()
                    }
                }
                // Buffering before the first Ready, or while paused, is not a stall, and the
                // stalled check keeps StallStarted to one per stall.
                EnginePlayer.STATE_BUFFERING -> if (ready && exoPlayer.playWhenReady && !stalled) {
                    stalled = true
                    eventEmitter.emit(PlayerEvent.StallStarted())
                }
                // Breaks due at the end play before the source's end is handled.
                EnginePlayer.STATE_ENDED -> ads.playDueBreaks(atEnd = true) { onEnded(source) }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                eventEmitter.emit(PlayerEvent.Playing(currentTime))
                // Removing before posting keeps a single tick loop if playing starts twice.
                handler.removeCallbacks(timeChangedTick)
                handler.post(timeChangedTick)
            } else if (activeSource != null) {
                handler.removeCallbacks(timeChangedTick)
                // When playback stops, the ticker stops and one last TimeChanged reports where it
                // stopped.
                metadata.advanceTo(exoPlayer.currentPosition)
                eventEmitter.emit(PlayerEvent.TimeChanged(currentTime))
            }
        }

        /**
         * Answers only seeks recorded by emitSeek; clearing pendingSeek first gives one answer per
         * seek.
         */
        override fun onSeekProcessed() {
            val seek = pendingSeek ?: return
            pendingSeek = null
            eventEmitter.emit(if (seek is PlayerEvent.TimeShift) PlayerEvent.TimeShifted() else PlayerEvent.Seeked())
            eventEmitter.emit(PlayerEvent.TimeChanged(currentTime))
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // 1920×1080 gives about 1.78; a height of 0 gives 1 instead of dividing by zero.
            val aspectRatio = if (videoSize.height == 0) 1f else videoSize.width.toFloat() / videoSize.height
            eventEmitter.emit(PlayerEvent.VideoSizeChanged(videoSize.width, videoSize.height, aspectRatio))
        }

        override fun onRenderedFirstFrame() {
            eventEmitter.emit(PlayerEvent.RenderFirstFrame())
        }

        override fun onPlayerError(error: PlaybackException) {
            val source = activeSource ?: return
            val message = error.message ?: "Playback failed"
            // Errors before the source loaded, or with a code in DRM_ERROR_CODES, go to both
            // source and player listeners as source errors. All others go to player listeners as
            // general player errors.
            if (!sourceLoaded || error.errorCode in DRM_ERROR_CODES) {
                val code = when (error.errorCode) {
                    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED -> SourceErrorCode.DrmUnsupported
                    PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED -> SourceErrorCode.DrmRequestFailed
                    else -> SourceErrorCode.General
                }
                emitSource(source, SourceEvent.Error(code, message, error))
            } else {
                eventEmitter.emit(PlayerEvent.Error(PlayerErrorCode.General, message, error))
            }
        }
    }

    /**
     * SourceOptions.startOffset: seconds from the start, or from the end (the live edge for live
     * streams, where End is the default reference).
     */
    private fun applyStartOffset(source: DefaultSource) {
        // Without a startOffset, the engine starts where it already is.
        val offset = source.config.options.startOffset ?: return
        val reference = source.config.options.startOffsetTimelineReference
            ?: if (isLive) TimelineReferencePoint.End else TimelineReferencePoint.Start
        // For live streams the end is the window length, for VOD the duration, both in
        // milliseconds.
        val endMs = if (isLive) exoPlayer.liveWindowDurationMs else exoPlayer.duration
        // A live window of 60000 ms with offset -10 gives 50000; a Start reference with offset 5
        // gives 5000. When End is asked for but the end is unknown, the offset is counted from the
        // start.
        val startMs = if (reference == TimelineReferencePoint.End && endMs != C.TIME_UNSET) {
            endMs + (offset * 1000).toLong()
        } else {
            (offset * 1000).toLong()
        }
        // A plain engine seek: pendingSeek stays null, so no Seek or Seeked events are emitted.
        exoPlayer.seekTo(startMs)
    }

    /**
     * The end of a source: the next one in the playlist starts, or the playlist is finished.
     */
    private fun onEnded(source: DefaultSource) {
        // The end of the last source finishes the playlist.
        val next = sources.getOrNull(activeIndex + 1)
        if (next == null) {
            eventEmitter.emit(PlayerEvent.PlaybackFinished())
            return
        }
        // PlaylistTransition is emitted before the next source's Load.
        eventEmitter.emit(PlayerEvent.PlaylistTransition(source, next))
        // The engine still plays when ready, so the next source loads and plays.
        activate(activeIndex + 1)
    }

    private companion object {
        /**
         * Engine error codes in this range are reported as source errors in onPlayerError.
         */
        val DRM_ERROR_CODES = 6000..6999
        /**
         * Placeholders returned when no source is active or no quality is selected.
         */
        val NO_VIDEO_QUALITY = VideoQuality("", null, 0, null, 0f, 0, 0)
        val NO_AUDIO_QUALITY = AudioQuality("", null, 0, null)
    }
}
