package com.bitmovin.player.api.source

import com.bitmovin.player.api.event.EventEmitter
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.core.internal.PlayerFactory

/**
 * A media source that a player loads. The player's deprecated track, quality and thumbnail
 * members delegate to the active source's members here.
 */
interface Source : EventEmitter<SourceEvent> {
    companion object {
        /**
         * Creates a source for the given config, ready to be loaded into a player.
         */
        @JvmStatic
        fun create(sourceConfig: SourceConfig): Source = PlayerFactory.createSource(sourceConfig)
    }

    /**
     * The config this source was created with.
     */
    val config: SourceConfig

    val availableAudioTracks: List<AudioTrack>
    val selectedAudioTrack: AudioTrack?
    fun setAudioTrack(trackId: String)

    val availableSubtitleTracks: List<SubtitleTrack>
    val selectedSubtitleTrack: SubtitleTrack?
    fun setSubtitleTrack(trackId: String?)
    fun removeSubtitleTrack(trackId: String)

    val availableVideoQualities: List<VideoQuality>
    val selectedVideoQuality: VideoQuality?
    fun setVideoQuality(qualityId: String)

    val availableAudioQualities: List<AudioQuality>
    val selectedAudioQuality: AudioQuality?
    fun setAudioQuality(qualityId: String)

    /**
     * The thumbnail for the given time in seconds, or null when there is none.
     */
    fun getThumbnail(time: Double): Thumbnail?
}
