/*
 * Defines every event the player can emit as one subclass of a single sealed hierarchy rooted in
 * Event. Subclasses with a payload are data classes, so they get value equality, copy and toString
 * over their constructor fields. Payload-free subclasses are plain classes with no fields, so two
 * instances compare by identity and are best matched with an is check. The two cue events expose
 * their cue's fields through getters that read the cue on each access. Error, Info and Warning
 * also implement their own interfaces, so code written against ErrorEvent, InfoEvent or
 * WarningEvent can take them directly.
 */
package com.bitmovin.player.api.event

import android.graphics.Bitmap

import com.bitmovin.player.api.advertising.Ad
import com.bitmovin.player.api.advertising.AdBreak
import com.bitmovin.player.api.advertising.AdConfig
import com.bitmovin.player.api.advertising.AdItem
import com.bitmovin.player.api.advertising.AdSourceType
import com.bitmovin.player.api.deficiency.ErrorEvent
import com.bitmovin.player.api.deficiency.PlayerErrorCode
import com.bitmovin.player.api.deficiency.PlayerWarningCode
import com.bitmovin.player.api.deficiency.WarningEvent
import com.bitmovin.player.api.event.data.CastPayload
import com.bitmovin.player.api.event.data.ImpressionData
import com.bitmovin.player.api.event.data.LicenseData
import com.bitmovin.player.api.event.data.SeekPosition
import com.bitmovin.player.api.media.audio.quality.AudioQuality
import com.bitmovin.player.api.media.subtitle.Cue
import com.bitmovin.player.api.media.video.quality.VideoQuality
import com.bitmovin.player.api.source.Source
import com.bitmovin.player.api.ui.ScalingMode

/**
 * Being sealed lets the compiler check a when over PlayerEvent for exhaustiveness, so adding a
 * subclass surfaces every such when that lacks an else branch.
 */
sealed class PlayerEvent : Event() {

    /**
     * Has no fields or equals override, so Active() == Active() is false; test events of this kind
     * with is.
     */
    class Active : PlayerEvent()

    /**
     * adBreak defaults to null, so the event can be built without knowing the break.
     */
    data class AdBreakFinished(val adBreak: AdBreak? = null) : PlayerEvent()

    data class AdBreakStarted(val adBreak: AdBreak? = null) : PlayerEvent()

    data class AdClicked(val clickThroughUrl: String?) : PlayerEvent()

    /**
     * The error code is a raw Int here, unlike Error, which uses PlayerErrorCode; adConfig is
     * optional.
     */
    data class AdError(val adItem: AdItem?, val code: Int, val message: String?, val adConfig: AdConfig? = null) : PlayerEvent()

    data class AdFinished(val ad: Ad? = null) : PlayerEvent()

    data class AdLinearityChanged(val isLinear: Boolean) : PlayerEvent()

    data class AdManifestLoad(val adConfig: AdConfig, val adBreak: AdBreak? = null) : PlayerEvent()

    /**
     * downloadTime follows the defaulted adBreak, so a caller that omits adBreak must pass
     * downloadTime by name.
     */
    data class AdManifestLoaded(val adConfig: AdConfig, val adBreak: AdBreak? = null, val downloadTime: Long) : PlayerEvent()

    /**
     * The type is fully qualified because inside PlayerEvent the bare name AdQuartile resolves to
     * this nested class, not the imported one.
     */
    data class AdQuartile(val quartile: com.bitmovin.player.api.advertising.AdQuartile) : PlayerEvent()

    data class AdScheduled(val numberOfAds: Int) : PlayerEvent()

    data class AdSkipped(val ad: Ad? = null) : PlayerEvent()

    /**
     * Only ad has a default; every other argument must be supplied, even when nullable.
     */
    data class AdStarted(val clientType: AdSourceType?,
                         val clickThroughUrl: String?,
                         val indexInQueue: Int,
                         val duration: Double,
                         val timeOffset: Double,
                         val position: String?,
                         val skipOffset: Double,
                         val ad: Ad? = null
    ) : PlayerEvent()

    data class AudioPlaybackQualityChanged(val oldAudioQuality: AudioQuality?, val newAudioQuality: AudioQuality?) : PlayerEvent()

    class CastAvailable : PlayerEvent()

    /**
     * Only a message is given, with no replacement expression, and the default deprecation level
     * still compiles; the same holds for the two deprecated classes below.
     */
    @Deprecated(message = "PlayerEvent.Paused is also emitted while casting")
    class CastPaused : PlayerEvent()

    @Deprecated(message = "PlayerEvent.PlaybackFinished is also emitted while casting")
    class CastPlaybackFinished : PlayerEvent()

    @Deprecated(message = "PlayerEvent.Playing is also emitted while casting")
    class CastPlaying : PlayerEvent()

    class CastStart : PlayerEvent()

    data class CastStarted(val deviceName: String?) : PlayerEvent()

    class CastStopped : PlayerEvent()

    class CastTimeUpdated : PlayerEvent()

    data class CastWaitingForDevice(val castPayload: CastPayload) : PlayerEvent()

    /**
     * The getters are not constructor properties, so data-class equality, hashCode and toString
     * consider only cue.
     */
    data class CueEnter(val cue: Cue) : PlayerEvent() {
        val end: Double
            get() = cue.end

        val html: String?
            get() = cue.html

        val image: Bitmap?
            get() = cue.image

        val start: Double
            get() = cue.start

        val text: String?
            get() = cue.text
    }

    /**
     * cue is a var, so assigning a new cue changes what every getter, equals and hashCode report
     * from then on.
     */
    data class CueExit(var cue: Cue) : PlayerEvent() {
        val end: Double
            get() = cue.end

        val html: String?
            get() = cue.html

        val image: Bitmap?
            get() = cue.image

        val start: Double
            get() = cue.start

        val text: String?
            get() = cue.text
    }

    class Destroy : PlayerEvent()

    data class DroppedVideoFrames(val droppedFrames: Int, val elapsedTime: Double) : PlayerEvent()

    class DvrWindowExceeded : PlayerEvent()

    /**
     * Implements ErrorEvent by overriding its code, message and data; data defaults to null.
     */
    data class Error(override val code: PlayerErrorCode, override val message: String, override val data: Any? = null) : PlayerEvent(), ErrorEvent

    class FullscreenDisabled : PlayerEvent()

    class FullscreenEnabled : PlayerEvent()

    class FullscreenEnter : PlayerEvent()

    class FullscreenExit : PlayerEvent()

    data class Impression(val data: ImpressionData) : PlayerEvent()

    class Inactive : PlayerEvent()

    /**
     * Carries only a message, which it supplies as the InfoEvent override.
     */
    data class Info(override val message: String) : PlayerEvent(), InfoEvent

    data class LicenseValidated(val data: LicenseData) : PlayerEvent()

    /**
     * Fully qualified for the same reason as AdQuartile: the nested Metadata class shadows the
     * imported name.
     */
    data class Metadata(val metadata: com.bitmovin.player.api.metadata.Metadata, val type: String) : PlayerEvent()

    class Muted : PlayerEvent()

    data class Paused(val time: Double) : PlayerEvent()

    data class PictureInPictureAvailabilityChanged(val isPictureInPictureAvailable: Boolean) : PlayerEvent()

    class PictureInPictureEnter : PlayerEvent()

    class PictureInPictureExit : PlayerEvent()

    data class Play(val time: Double) : PlayerEvent()

    class PlaybackFinished : PlayerEvent()

    data class Playing(val time: Double) : PlayerEvent()

    data class PlaylistTransition(val from: Source, val to: Source) : PlayerEvent()

    class Ready : PlayerEvent()

    class RenderFirstFrame : PlayerEvent()

    data class ScalingModeChanged(val from: ScalingMode, val to: ScalingMode) : PlayerEvent()

    data class Seek(val from: SeekPosition, val to: SeekPosition) : PlayerEvent()

    class Seeked : PlayerEvent()

    data class SourceAdded(val source: Source, val index: Int) : PlayerEvent()

    data class SourceRemoved(val source: Source, val index: Int) : PlayerEvent()

    class StallEnded : PlayerEvent()

    class StallStarted : PlayerEvent()

    data class TimeChanged(val time: Double) : PlayerEvent()

    data class TimeShift(val position: Double, val target: Double) : PlayerEvent()

    class TimeShifted : PlayerEvent()

    class Unmuted : PlayerEvent()

    data class VideoPlaybackQualityChanged(val oldVideoQuality: VideoQuality?, val newVideoQuality: VideoQuality?) : PlayerEvent()

    /**
     * aspectRatio is passed in alongside width and height rather than computed from them here.
     */
    data class VideoSizeChanged(val width: Int, val height: Int, val aspectRatio: Float) : PlayerEvent()

    data class VrStereoChanged(val isStereo: Boolean) : PlayerEvent()

    /**
     * Both this and VrViewingDirectionChanged carry no payload, so they are told apart only by
     * type.
     */
    class VrViewingDirectionChange : PlayerEvent()

    class VrViewingDirectionChanged : PlayerEvent()

    /**
     * Mirrors Error but with PlayerWarningCode and no data field.
     */
    data class Warning(override val code: PlayerWarningCode, override val message: String) : PlayerEvent(), WarningEvent
}
