package com.bitmovin.player.api.media

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.media.audio.AudioLabeler
import com.bitmovin.player.api.media.audio.quality.AudioQualityLabeler
import com.bitmovin.player.api.media.subtitle.SubtitleLabeler
import com.bitmovin.player.api.media.video.quality.VideoQualityLabeler
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * Configuration object specifying labeling settings.
 *
 * @property subtitleLabeler A custom [SubtitleLabeler] implementation that can be used to provide custom labels
 * for subtitles and closed captions tracks.
 * @property audioLabeler A custom [AudioLabeler] implementation that can be used to provide custom labels
 * for audio tracks.
 * @property videoQualityLabeler A custom [VideoQualityLabeler] implementation that can be used to provide custom labels
 * for video streams.
 * @property audioQualityLabeler A custom [AudioQualityLabeler] implementation that can be used to provide custom labels
 * for audio renditions.
 */
@Parcelize
data class LabelingConfig(
    var subtitleLabeler: SubtitleLabeler? = null,
    var audioLabeler: AudioLabeler? = null,
    var videoQualityLabeler: VideoQualityLabeler? = null,
    var audioQualityLabeler: AudioQualityLabeler? = null,
) : Parcelable {
    // Labelers are not written to the parcel; a parceled config is restored without them.
    companion object : Parceler<LabelingConfig> {
        /**
         * Nothing is read, so every labeler comes back null whatever the parceled instance held.
         */
        override fun create(parcel: Parcel): LabelingConfig {
            return LabelingConfig()
        }

        /**
         * Writing nothing matches create, which reads nothing, so data parceled after this config
         * stays aligned.
         */
        override fun LabelingConfig.write(parcel: Parcel, flags: Int) {
        }
    }
}
