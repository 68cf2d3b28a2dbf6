package com.bitmovin.player.api

import android.content.Context
import android.view.Surface
import android.view.SurfaceHolder
import android.view.ViewGroup

import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.buffer.BufferApi
import com.bitmovin.player.api.casting.RemoteControlApi
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventEmitter
import com.bitmovin.player.api.live.LowLatencyApi
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.Thumbnail
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.playlist.PlaylistApi
import com.bitmovin.player.api.playlist.PlaylistConfig
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.bitmovin.player.core.internal.PlayerFactory

/**
 * Entry point of the playback API. Because it extends EventEmitter<Event> and RemoteControlApi,
 * event subscription and remote control go through the same instance that create returns.
 */
interface Player :
    EventEmitter<Event>,
    RemoteControlApi {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, playerConfig: PlayerConfig = PlayerConfig()): Player =
            PlayerFactory.create(context, playerConfig)

        /**
         * The sdk version.
         */
        @JvmStatic
        val sdkVersion: String
            get() = EnvironmentUtil.sdkVersion
    }
    /**
     * Starts playback of the media.
     */
    fun play()

    /**
     * Pauses the playback of the media.
     */
    fun pause()

    /**
     * Seeks the player to the given time in seconds.
     *
     * @param time The position to seek to.
     */
    fun seek(time: Double)

    /**
     * Shifts the playback time relative to the current time.
     *
     * @param offset The relative time to seek +/- relative to the current playback time.
     */
    fun timeShift(offset: Double)

    /**
     * Unloads the media source from the player.
     */
    fun unload()

    /**
     * Destroys the player and frees resources.
     */
    fun destroy()

    /**
     * Sets the maximum video bitrate the player may select.
     *
     * @param bitrate The maximum selectable bitrate.
     */
    fun setMaxSelectableVideoBitrate(bitrate: Int)

    /**
     * Changes the audio track by its identifier.
     *
     * @param trackId The identifier of the audio track to set.
     */
    @Deprecated(
        message = "Use `Source.setAudio(trackId)` on the currently active source instead e.g. Player.source.setAudioTrack(trackId)",
        replaceWith = ReplaceWith(expression = "source?.setAudioTrack(trackId)"),
    )
    /**
     * The deprecated track and quality setters all delegate to the currently active source. Each
     * replacement uses source?., so after migration the call does nothing while no source is
     * loaded.
     */
    fun setAudio(trackId: String)

    /**
     * Change the audio quality by its identifier.
     *
     * @param qualityId The identifier of the audio quality to set.
     */
    @Deprecated(
        message = "Use `Source.setAudioQuality(qualityId)` on the currently active source instead e.g. Player.source.setAudioQuality(qualityId)",
        replaceWith = ReplaceWith(expression = "source?.setAudioQuality(qualityId)"),
    )
    fun setAudioQuality(qualityId: String)

    /**
     * Changes the subtitle track by its identifier.
     *
     * @param trackId The identifier of the subtitle track to set.
     */
    @Deprecated(
        message = "Use `Source.setSubtitleTrack(trackId)` on the currently active source instead e.g. Player.source.setSubtitleTrack(trackId)",
        replaceWith = ReplaceWith(expression = "source?.setSubtitleTrack(trackId)"),
    )
    fun setSubtitle(trackId: String)

    /**
     * Removes a subtitle track by its identifier. It is deprecated in favour of the active source,
     * like the setters above it.
     */
    @Deprecated(
        message = "Use `Source.removeSubtitleTrack(trackId)` on the currently active source instead e.g. Player.source.removeSubtitleTrack(trackId)",
        replaceWith = ReplaceWith("source?.removeSubtitleTrack(trackId)"),
    )
    fun removeSubtitle(trackId: String)

    /**
     * Change the video quality by its identifier.
     *
     * @param qualityId The identifier of the video quality to set.
     */
    @Deprecated(
        message = "Use `Source.setVideoQuality(qualityId)` on the currently active source instead e.g. Player.source.setVideoQuality(qualityId)",
        replaceWith = ReplaceWith(expression = "source?.setVideoQuality(qualityId)"),
    )
    fun setVideoQuality(qualityId: String)

    /**
     * Mutes the player.
     */
    fun mute()

    /**
     * Unmutes the player.
     */
    fun unmute()

    /**
     * Setter for surface to render the video.
     *
     * @param surface : Surface that will be used to render video.
     */
    fun setSurface(surface: Surface?)
    /**
     * Overload that takes a SurfaceHolder in place of a raw Surface.
     */
    fun setSurface(surfaceHolder: SurfaceHolder)

    /**
     * Setter for view group used to render ads.
     *
     * @param adViewGroup : View group which will be used to render ads.
     */
    fun setAdViewGroup(adViewGroup: ViewGroup?)

    /**
     * Will be called on the Activity's onStart to notify the underlying subsystems.
     */
    fun onStart()

    /**
     * Will be called on the Activity's onResume to notify the underlying subsystems.
     */
    fun onResume()

    /**
     * Will be called on the Activity's onPause to notify the underlying subsystems.
     */
    fun onPause()

    /**
     * Will be called on the Activity's onStop to notify the underlying subsystems.
     */
    fun onStop()

    /**
     * Schedules a single ad item for playback.
     */
    fun scheduleAd(adItem: AdItem)

    /**
     * Skips the ad currently playing.
     */
    fun skipAd()

    /**
     * Loads a video source.
     */
    fun load(sourceConfig: SourceConfig)
    /**
     * Overload that takes an already created Source rather than a SourceConfig.
     */
    fun load(source: Source)

    /**
     * Requests the player to preload the media.
     */
    fun preload()

    /**
     * Requests the player to load a playlist.
     */
    fun load(playlistConfig: PlaylistConfig)

    /**
     * Returns the current duration of a stream.
     */
    val duration: Double

    /**
     * True if the player is currently playing, false otherwise.
     * @see isStalled
     */
    val isPlaying: Boolean

    /**
     * True if the player is currently paused, false otherwise.
     */
    val isPaused: Boolean

    /**
     * True if the player is muted, false otherwise.
     */
    val isMuted: Boolean

    /**
     * True if the player is currently playing ad, false otherwise.
     */
    val isAd: Boolean

    /**
     * Whether the current video source's stream type is set to live.
     */
    val isLive: Boolean

    /**
     * Is the current source stalling.
     */
    val isStalled: Boolean

    /**
     * Returns the current playing position in seconds.
     */
    val currentTime: Double

    /**
     * Returns the maximum time shift of a live stream.
     */
    val maxTimeShift: Double

    /**
     * Returns the current time shift of a live stream.
     */
    val timeShift: Double

    /**
     * The playback speed.
     */
    var playbackSpeed: Float

    /**
     * The current volume of the player.
     * @see isMuted
     */
    var volume: Int

    val currentVideoFrameRate: Float

    val droppedVideoFrames: Int

    /**
     * Returns the thumbnail for the given playback position.
     */
    @Deprecated(
        message = "Use `Source.getThumbnail` on the currently active source instead e.g. Player.source.getThumbnail",
        replaceWith = ReplaceWith("source?.getThumbnail"),
    )
    fun getThumbnail(time: Double): Thumbnail?

    /**
     * Returns the source of the video currently loaded.
     */
    val source: Source?

    /**
     * Returns the playlist of the video(s) currently loaded.
     */
    val playlist: PlaylistApi

    /**
     * Returns the configuration object of this player instance.
     */
    val config: PlayerConfig

    /**
     * Provides access to the buffer management api
     */
    val buffer: BufferApi

    /**
     * Provides access to the vr api
     */
    val vr: VrApi

    /**
     * The deprecated quality getters below are declared non-null, but their source?. replacements
     * are nullable. Code that migrates must handle null when no source is loaded.
     */
    @Deprecated(
        message = "Use `Source.selectedVideoQuality` on the currently active source instead e.g. Player.source.selectedVideoQuality",
        replaceWith = ReplaceWith(expression = "source?.selectedVideoQuality"),
    )
    val videoQuality: VideoQuality

    @Deprecated(
        message = "Use `Source.availableVideoQualities` on the currently active source instead e.g. Player.source.availableVideoQualities",
        replaceWith = ReplaceWith(expression = "source?.availableVideoQualities"),
    )
    /**
     * After migration, a null result (no source) and an empty list (a source with no qualities)
     * are separate cases that callers must tell apart.
     */
    val availableVideoQualities: List<VideoQuality>

    @Deprecated(
        message = "Use `Source.selectedAudioQuality` on the currently active source instead e.g. Player.source.selectedAudioQuality",
        replaceWith = ReplaceWith(expression = "source?.selectedAudioQuality"),
    )
    /**
     * Non-null here, unlike source?.selectedAudioQuality, so a direct swap changes the type seen
     * by callers.
     */
    val audioQuality: AudioQuality

    @Deprecated(
        message = "Use `Source.availableAudioQualities` on the currently active source instead e.g. Player.source.availableAudioQualities",
        replaceWith = ReplaceWith(expression = "source?.availableAudioQualities"),
    )
    val availableAudioQualities: List<AudioQuality>

    /**
     * Provides video reference data associated with playback.
     */
    val playbackVideoData: VideoQuality

    /**
     * Provides audio reference data associated with playback.
     */
    val playbackAudioData: AudioQuality

    /**
     * Provides access to low-latency live settings.
     */
    val lowLatency: LowLatencyApi

    /**
     * Offset between the playback time and the absolute time.
     */
    val playbackTimeOffsetToAbsoluteTime: Double

    /**
     * Offset between the playback time and the relative time.
     */
    val playbackTimeOffsetToRelativeTime: Double

    /**
     * The deprecated track getters below follow the same pattern. The replacement for audio can be
     * null both when no track is selected and when no source is loaded.
     */
    @Deprecated(
        message = "Use `Source.selectedAudioTrack` on the currently active source instead e.g. Player.source.selectedAudioTrack",
        replaceWith = ReplaceWith(expression = "source?.selectedAudioTrack"),
    )
    val audio: AudioTrack?

    @Deprecated(
        message = "Use `Source.availableAudioTracks` on the currently active source instead e.g. Player.source.availableAudioTracks",
        replaceWith = ReplaceWith(expression = "source?.availableAudioTracks"),
    )
    /**
     * The list is non-null here but nullable through source?., so an empty list and a missing
     * source must be handled separately after migration.
     */
    val availableAudio: List<AudioTrack>

    @Deprecated(
        message = "Use `Source.selectedSubtitleTrack` on the currently active source instead e.g. Player.source.selectedSubtitleTrack",
        replaceWith = ReplaceWith(expression = "source?.selectedSubtitleTrack"),
    )
    /**
     * Already nullable, so migrating adds no new null case for callers, only a second reason for
     * null.
     */
    val subtitle: SubtitleTrack?

    @Deprecated(
        message = "Use `Source.availableSubtitleTracks` on the currently active source instead e.g. Player.source.availableSubtitleTracks",
        replaceWith = ReplaceWith(expression = "source?.availableSubtitleTracks"),
    )
    /**
     * Like availableAudio, this non-null list becomes nullable through its replacement.
     */
    val availableSubtitles: List<SubtitleTrack>
}
