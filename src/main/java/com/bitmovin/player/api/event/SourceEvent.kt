package com.bitmovin.player.api.event

import com.bitmovin.player.api.deficiency.ErrorEvent
import com.bitmovin.player.api.deficiency.SourceErrorCode
import com.bitmovin.player.api.deficiency.SourceWarningCode
import com.bitmovin.player.api.deficiency.WarningEvent
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.media.audio.AudioTrack
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.metadata.Metadata
import com.bitmovin.player.api.network.HttpRequestType
import com.bitmovin.player.api.source.Source

/**
 * Abstract base events class holding all source related events.
 */
sealed class SourceEvent : Event() {

    /**
     * Called if a warning was caught.
     */
    data class Warning internal constructor(
        /**
         * The warning code.
         */
        override val code: SourceWarningCode,
        /**
         * The warning message.
         */
        override val message: String,
    ) : SourceEvent(), WarningEvent

    /**
     * Called if an information arises. This is just a notification that an info message should be delivered to the application, no action is necessary.
     */
    data class Info internal constructor(
        /**
         * The message.
         */
        override val message: String,
    ) : SourceEvent(), InfoEvent

    /**
     * Called if an error has occurred.
     */
    data class Error internal constructor(
        /**
         * The error code.
         */
        override val code: SourceErrorCode,
        /**
         * The error message.
         */
        override val message: String,
        /**
         * Optional additional data associated with this event.
         */
        override val data: Any? = null,
    ) : SourceEvent(), ErrorEvent

    /**
     * Called to initiate loading this source.
     */
    data class Load internal constructor(
        /**
         * The [Source] configuration.
         */
        val source: Source,
    ) : SourceEvent()

    /**
     * Called right after the source has been loaded.
     */
    data class Loaded internal constructor(
        /**
         * The loaded [Source] configuration.
         */
        val source: Source,
    ) : SourceEvent()

    /**
     * Called right after metadata has been parsed from the source.
     */
    data class MetadataParsed internal constructor(
        /**
         * Metadata for media sample.
         */
        val metadata: Metadata,
        /**
         * Type of metadata.
         */
        val type: String,
    ) : SourceEvent()

    /**
     * Called during playback if the duration changes.
     */
    data class DurationChanged internal constructor(
        /**
         * The previous known duration.
         */
        val from: Double,
        /**
         * The new duration.
         */
        val to: Double,
    ) : SourceEvent()

    /**
     * Called if the download of a resource finished.
     */
    data class DownloadFinished internal constructor(
        /**
         * The type of the downloaded resource.
         */
        val downloadType: HttpRequestType,
        /**
         * The URL of the downloaded resource.
         */
        val url: String,
        /**
         * The URL location of the last redirect that occurred, null if no redirect occurred.
         */
        val lastRedirectLocation: String?,
        /**
         * The time it took to finish the download.
         */
        val downloadTime: Double,
        /**
         * The HTTP status code of the downloaded resource.
         */
        val httpStatus: Int,
        /**
         * The size of the downloaded content in bytes.
         */
        val size: Long,
        /**
         * Indicates if the download was successful.
         */
        val isSuccess: Boolean,
    ) : SourceEvent()

    /**
     * Called right after DRM data has been parsed from the source (manifest).
     */
    data class DrmDataParsed internal constructor(
        /**
         * DRM data.
         */
        val data: DrmData,
    ) : SourceEvent()

    /**
     * Called when the current video quality changes.
     */
    data class VideoQualityChanged internal constructor(
        /**
         * The old video quality.
         */
        val oldVideoQuality: VideoQuality,
        /**
         * The new video quality.
         */
        val newVideoQuality: VideoQuality,
    ) : SourceEvent()

    /**
     * Called when a new video quality is added.
     */
    data class VideoQualityAdded internal constructor(
        /**
         * The new video quality.
         */
        val videoQuality: VideoQuality,
    ) : SourceEvent()

    /**
     * Called when a video quality is removed.
     */
    data class VideoQualityRemoved internal constructor(
        /**
         * The removed video quality.
         */
        val videoQuality: VideoQuality,
    ) : SourceEvent()

    /**
     * Called when the list of available video qualities changes.
     */
    data class VideoQualitiesChanged internal constructor(
        /**
         * The list of qualities before the change.
         */
        val oldVideoQualities: List<VideoQuality>,
        /**
         * The list of qualities that are available after the change.
         */
        val newVideoQualities: List<VideoQuality>,
    ) : SourceEvent()

    /**
     * Called when the current audio quality changes.
     */
    data class AudioQualityChanged internal constructor(
        /**
         * The old audio quality.
         */
        val oldAudioQuality: AudioQuality?,
        /**
         * The new audio quality.
         */
        val newAudioQuality: AudioQuality?,
    ) : SourceEvent()

    /**
     * Called when a new audio quality is added.
     */
    data class AudioQualityAdded internal constructor(
        /**
         * The new audio quality.
         */
        val audioQuality: AudioQuality,
    ) : SourceEvent()

    /**
     * Called when an audio quality is removed.
     */
    data class AudioQualityRemoved internal constructor(
        /**
         * The removed audio quality.
         */
        val audioQuality: AudioQuality,
    ) : SourceEvent()

    /**
     * Called when the list of available audio qualities changes.
     */
    data class AudioQualitiesChanged internal constructor(
        /**
         * The list of qualities before the change.
         */
        val oldAudioQualities: List<AudioQuality>,
        /**
         * The list of qualities that are available after the change.
         */
        val newAudioQualities: List<AudioQuality>,
    ) : SourceEvent()

    /**
     * Called when the downloaded audio quality changes.
     */
    data class AudioDownloadQualityChanged internal constructor(
        /**
         * The old audio quality.
         */
        val oldAudioQuality: AudioQuality?,
        /**
         * The new audio quality.
         */
        val newAudioQuality: AudioQuality?,
    ) : SourceEvent()

    /**
     * Called when the downloaded video quality changes.
     */
    data class VideoDownloadQualityChanged internal constructor(
        /**
         * The old video quality.
         */
        val oldVideoQuality: VideoQuality?,
        /**
         * The new video quality.
         */
        val newVideoQuality: VideoQuality?,
    ) : SourceEvent()

    /**
     * Called when the active subtitle track changes or the subtitles is disabled or enabled again.
     */
    data class SubtitleTrackChanged internal constructor(
        /**
         * Old subtitle track.
         */
        val oldSubtitleTrack: SubtitleTrack?,
        /**
         * New subtitle track.
         */
        val newSubtitleTrack: SubtitleTrack?,
    ) : SourceEvent()

    /**
     * Called on the addition of a new subtitle track.
     */
    data class SubtitleTrackAdded internal constructor(
        /**
         * The added [SubtitleTrack]
         */
        val subtitleTrack: SubtitleTrack,
    ) : SourceEvent()

    /**
     * Called on the removal of a subtitle track.
     */
    data class SubtitleTrackRemoved internal constructor(
        /**
         * The removed [SubtitleTrack]
         */
        val subtitleTrack: SubtitleTrack,
    ) : SourceEvent()

    /**
     * Called when the list of available subtitle tracks changes.
     */
    data class SubtitleTracksChanged internal constructor(
        /**
         * The list of subtitle tracks before the change.
         */
        val oldSubtitleTracks: List<SubtitleTrack>,
        /**
         * The list of subtitle tracks that are available after the change.
         */
        val newSubtitleTracks: List<SubtitleTrack>,
    ) : SourceEvent()

    /**
     * Called when the active audio track changes or the audio is disabled or enabled again.
     */
    data class AudioTrackChanged internal constructor(
        /**
         * Old audio track.
         */
        val oldAudioTrack: AudioTrack?,
        /**
         * New audio track.
         */
        val newAudioTrack: AudioTrack?,
    ) : SourceEvent()

    /**
     * Called on the removal of an audio track.
     */
    data class AudioTrackRemoved internal constructor(
        /**
         * The removed [AudioTrack]
         */
        val audioTrack: AudioTrack,
    ) : SourceEvent()

    /**
     * Called on the addition of a new audio track.
     */
    data class AudioTrackAdded internal constructor(
        /**
         * The added [AudioTrack]
         */
        val audioTrack: AudioTrack,
    ) : SourceEvent()

    /**
     * Called when the list of available audio tracks changes.
     */
    data class AudioTracksChanged internal constructor(
        /**
         * The list of audio tracks before the change.
         */
        val oldAudioTracks: List<AudioTrack>,
        /**
         * The list of audio tracks that are available after the change.
         */
        val newAudioTracks: List<AudioTrack>,
    ) : SourceEvent()

    /**
     * Called when a [Source] gets unloaded.
     */
    class Unloaded internal constructor() : SourceEvent()

    /**
     * Fired on the addition of a new subtitle track.
     */
    @Deprecated(
        message = "Use SourceEvent.SubtitleTrackAdded instead",
        level = DeprecationLevel.WARNING,
    )
    /**
     * This is a separate type from SubtitleTrackAdded even though it holds the same single field.
     * A handler registered for one class is not matched by the other, and a data class never
     * equals an instance of another class. With DeprecationLevel.WARNING, callers still compile;
     * raising the level to ERROR, or removing the class, breaks any code that names it. Because
     * SourceEvent is sealed, that includes `when` branches written against this type.
     */
    data class SubtitleAdded internal constructor(
        /**
         * The added subtitle track.
         */
        val subtitleTrack: SubtitleTrack,
    ) : SourceEvent()

    /**
     * Fired when a text track is removed.
     */
    @Deprecated(
        message = "Use SourceEvent.SubtitleTrackRemoved instead",
        level = DeprecationLevel.WARNING,
    )
    /**
     * This is the deprecated counterpart of SubtitleTrackRemoved, with the same single field but a
     * different class. The internal constructor means only this module can create instances;
     * applications can only receive them.
     */
    data class SubtitleRemoved internal constructor(
        /**
         * The removed subtitle.
         */
        val subtitleTrack: SubtitleTrack,
    ) : SourceEvent()

    /**
     * Fired when a new subtitle track is selected.
     */
    @Deprecated(
        message = "Use SourceEvent.SubtitleTrackChanged instead",
        level = DeprecationLevel.WARNING,
    )
    /**
     * Both tracks are nullable, so a handler must accept null on either side. The shape matches
     * SubtitleTrackChanged, but it is a distinct class, and the two are never equal or
     * interchangeable in a type check.
     */
    data class SubtitleChanged internal constructor(
        /**
         * Old subtitle track.
         */
        val oldSubtitleTrack: SubtitleTrack?,
        /**
         * New subtitle track.
         */
        val newSubtitleTrack: SubtitleTrack?,
    ) : SourceEvent()

    /**
     * Fired on the addition of a new audio track.
     */
    @Deprecated(
        message = "Use SourceEvent.AudioTrackAdded instead",
        level = DeprecationLevel.WARNING,
    )
    /**
     * Unlike AudioTrackAdded, this type also carries the playback time, so moving a handler to the
     * replacement drops that field. Because it is a data class, equality and hashCode include
     * time, so two events for the same track at different times are not equal.
     */
    data class AudioAdded internal constructor(
        /**
         * The audio track.
         */
        val audioTrack: AudioTrack,
        /**
         * The current playback time.
         */
        val time: Double,
    ) : SourceEvent()

    /**
     * Fired when an audio track is removed.
     */
    @Deprecated(
        message = "Use SourceEvent.AudioTrackRemoved instead",
        level = DeprecationLevel.WARNING,
    )
    /**
     * Like AudioAdded, this adds time to the payload that AudioTrackRemoved lacks. Equality and
     * hashCode cover both fields, so events that differ only in time are not equal.
     */
    data class AudioRemoved internal constructor(
        /**
         * The removed audio track.
         */
        val audioTrack: AudioTrack,
        /**
         * The current playback time.
         */
        val time: Double,
    ) : SourceEvent()

    /**
     * Fired when a new audio track is selected.
     */
    @Deprecated(
        message = "Use SourceEvent.AudioTrackChanged instead",
        level = DeprecationLevel.WARNING,
    )
    /**
     * The shape matches AudioTrackChanged, with both tracks nullable, so handlers must accept null
     * on either side. Being a distinct class, a listener for the replacement does not receive this
     * type.
     */
    data class AudioChanged internal constructor(
        /**
         * Old audio track.
         */
        val oldAudioTrack: AudioTrack?,
        /**
         * New audio track.
         */
        val newAudioTrack: AudioTrack?,
    ) : SourceEvent()
}
