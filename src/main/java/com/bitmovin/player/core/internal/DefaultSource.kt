package com.bitmovin.player.core.internal

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.event.EventEmitter
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.thumbnail.ThumbnailLookup
import com.bitmovin.player.thumbnail.ThumbnailTrack
import com.google.android.exoplayer2.ExoPlayer

/**
 * The Source of this player: its config, its own listeners, and the tracks, qualities and
 * thumbnails read from its media while it is loaded.
 */
internal class DefaultSource private constructor(
    override val config: SourceConfig,
    private val emitter: InternalEventEmitter<SourceEvent>,
) : Source, EventEmitter<SourceEvent> by emitter {
    constructor(config: SourceConfig) :
        this(config, InternalEventEmitter.create(Handler(Looper.myLooper() ?: Looper.getMainLooper())))

    /**
     * Hands an event to this source's own listeners.
     */
    fun emit(event: SourceEvent) = emitter.emit(event)

    /**
     * The tracks and qualities while the player plays this source; none otherwise.
     */
    private var tracks: SourceTracks? = null

    /**
     * Follows the engine's tracks once the player has set this source's media item on it.
     */
    fun attachTracks(
        engine: ExoPlayer,
        playbackConfig: PlaybackConfig,
        emitEvent: (Event) -> Unit,
        emitSourceEvent: (SourceEvent) -> Unit,
    ) {
        tracks = SourceTracks(config, playbackConfig, engine, emitEvent, emitSourceEvent)
    }

    fun detachTracks() {
        tracks?.release()
        tracks = null
    }

    override val availableAudioTracks: List<AudioTrack> get() = tracks?.audioTracks.orEmpty()
    override val selectedAudioTrack: AudioTrack? get() = tracks?.audioTrack
    override fun setAudioTrack(trackId: String) { tracks?.setAudioTrack(trackId) }

    override val availableSubtitleTracks: List<SubtitleTrack> get() = tracks?.subtitleTracks.orEmpty()
    override val selectedSubtitleTrack: SubtitleTrack? get() = tracks?.subtitleTrack
    override fun setSubtitleTrack(trackId: String?) { tracks?.setSubtitleTrack(trackId) }
    override fun removeSubtitleTrack(trackId: String) { tracks?.removeSubtitleTrack(trackId) }

    override val availableVideoQualities: List<VideoQuality> get() = tracks?.videoQualities.orEmpty()
    override val selectedVideoQuality: VideoQuality? get() = tracks?.videoQuality
    override fun setVideoQuality(qualityId: String) { tracks?.setVideoQuality(qualityId) }

    override val availableAudioQualities: List<AudioQuality> get() = tracks?.audioQualities.orEmpty()
    override val selectedAudioQuality: AudioQuality? get() = tracks?.audioQuality
    override fun setAudioQuality(qualityId: String) { tracks?.setAudioQuality(qualityId) }

    /**
     * The thumbnails the player loaded for this source, from its thumbnail track or HLS image streams.
     */
    internal var thumbnails: ThumbnailTrack? = null

    override fun getThumbnail(time: Double): Thumbnail? = ThumbnailLookup.findThumbnail(thumbnails, time)
}
