package com.bitmovin.player.api

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.api.media.MediaFilter
import com.bitmovin.player.api.media.subtitle.ForcedSubtitleCallback
import com.bitmovin.player.core.parcel.ForcedSubtitleCallbackParceler

/**
 * Provides various playback configurations that define the behavior of the player during playback.
 *
 * @property isAutoplayEnabled Set to true to enable auto-play on startup. Default is false.
 * @property isMuted Set to true to mute the player on startup. Default is false.
 * @property isTimeShiftEnabled Set to true to enable time-shifted playback. Default is true.
 * @property videoCodecPriority Used to give a priority to video codecs when multiple variants are present.
 * @property audioCodecPriority Used to give a priority to audio codecs when multiple variants are present.
 * @property isTunneledPlaybackEnabled Set to true to enable tunneled playback. Default is false.
 * @property seekMode Used to configure the seeking behavior.
 * @property forcedSubtitleCallback Optional callback used for forced subtitle tracks.
 */
data class PlaybackConfig(
    var isAutoplayEnabled: Boolean = false,
    var isMuted: Boolean = false,
    var isTimeShiftEnabled: Boolean = true,
    var videoCodecPriority: List<String> = listOf("av1", "hevc", "hvc", "vp9", "avc"),
    var audioCodecPriority: List<String> = listOf("ec-3", "mp4a.a6", "ac-3", "mp4a.a5", "mp4a.40"),
    var isTunneledPlaybackEnabled: Boolean = false,
    var seekMode: SeekMode = SeekMode.Exact,
    var forcedSubtitleCallback: ForcedSubtitleCallback? = null,
    var audioFilter: MediaFilter = MediaFilter.Loose,
    var videoFilter: MediaFilter = MediaFilter.Loose,
) : Parcelable {
    /**
     * The field order in createFromParcel must match writeToParcel exactly. A parcel carries no
     * field names, so adding or reordering a property means changing both in step.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlaybackConfig> {
            override fun createFromParcel(parcel: Parcel) = PlaybackConfig(
                isAutoplayEnabled = parcel.readInt() != 0,
                isMuted = parcel.readInt() != 0,
                isTimeShiftEnabled = parcel.readInt() != 0,
                videoCodecPriority = parcel.createStringArrayList()!!,
                audioCodecPriority = parcel.createStringArrayList()!!,
                isTunneledPlaybackEnabled = parcel.readInt() != 0,
                seekMode = SeekMode.CREATOR.createFromParcel(parcel),
                forcedSubtitleCallback =
                ForcedSubtitleCallbackParceler.create(parcel) as ForcedSubtitleCallback?,
                audioFilter = MediaFilter.valueOf(parcel.readString()!!),
                videoFilter = MediaFilter.valueOf(parcel.readString()!!),
            )

            override fun newArray(size: Int): Array<PlaybackConfig?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are written as 1 or 0 and read back with any non-zero value meaning true.
        out.writeInt(if (isAutoplayEnabled) 1 else 0)
        out.writeInt(if (isMuted) 1 else 0)
        out.writeInt(if (isTimeShiftEnabled) 1 else 0)
        // Reading these lists uses createStringArrayList()!!, which throws on a null list. These
        // properties are non-null, so writing never sends one.
        out.writeStringList(videoCodecPriority)
        out.writeStringList(audioCodecPriority)
        out.writeInt(if (isTunneledPlaybackEnabled) 1 else 0)
        seekMode.writeToParcel(out, flags)
        ForcedSubtitleCallbackParceler.write(forcedSubtitleCallback, out, flags)
        // Filters are stored by enum name and restored with valueOf, so renaming a MediaFilter
        // constant makes older parcels throw on read.
        out.writeString(audioFilter.name)
        out.writeString(videoFilter.name)
    }
}
