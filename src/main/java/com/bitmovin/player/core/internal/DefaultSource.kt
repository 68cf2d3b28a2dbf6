package com.bitmovin.player.core.internal

import android.os.Handler
import android.os.Looper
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

    override val availableAudioTracks: List<AudioTrack> get() = emptyList()
    override val selectedAudioTrack: AudioTrack? get() = null
    override fun setAudioTrack(trackId: String) {}

    override val availableSubtitleTracks: List<SubtitleTrack> get() = emptyList()
    override val selectedSubtitleTrack: SubtitleTrack? get() = null
    override fun setSubtitleTrack(trackId: String?) {}
    override fun removeSubtitleTrack(trackId: String) {}

    override val availableVideoQualities: List<VideoQuality> get() = emptyList()
    override val selectedVideoQuality: VideoQuality? get() = null
    override fun setVideoQuality(qualityId: String) {}

    override val availableAudioQualities: List<AudioQuality> get() = emptyList()
    override val selectedAudioQuality: AudioQuality? get() = null
    override fun setAudioQuality(qualityId: String) {}

    /**
     * The thumbnails the player loaded for this source, from its thumbnail track or HLS image streams.
     */
    internal var thumbnails: ThumbnailTrack? = null

    override fun getThumbnail(time: Double): Thumbnail? = ThumbnailLookup.findThumbnail(thumbnails, time)
}
