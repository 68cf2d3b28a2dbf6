package com.bitmovin.player.api.media.subtitle

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.media.MediaTrackRole
import com.bitmovin.player.api.media.Track
import com.bitmovin.player.api.media.TrackType
import com.bitmovin.player.core.subtitle.DefaultSubtitleTrackController
import java.util.UUID

/**
 * A subtitle track.
 *
 * The players [track type][TrackType] is guaranteed to be [TrackType.Text].
 *
 * @param url the URL where this subtitle track can be obtained.
 * @param mimeType the MIME type of the subtitle track, if available.
 * @param label the human-readable name of the subtitle track.
 * @param id the subtitle track ID.
 * @param isDefault indicates whether this subtitle track is a default track.
 * @param language the language of this subtitle track.
 * @param roles a list of [MediaTrackRole]s for this subtitle track.
 * @param isForced indicates whether this subtitle track is forced.
 */
open class SubtitleTrack : Track {

    /**
     * An object that can be used to manage cue enter/exit events of this subtitle track.
     *
     * You must signal to the controller when a cue enters using the [SubtitleTrackController.cueEnter]
     * method and when the cue leaves using the [SubtitleTrackController.cueExit] method.
     */
    val controller: SubtitleTrackController = DefaultSubtitleTrackController()
    val language: String?
    val mimeType: String?
    val isForced: Boolean

    /**
     * Each call without an explicit id draws a new random UUID, so tracks built this way get
     * distinct ids.
     */
    constructor(
        url: String?,
        mimeType: String? = null,
        label: String? = null,
        id: String = UUID.randomUUID().toString(),
        isDefault: Boolean = false,
        language: String? = null,
        isForced: Boolean = false,
        roles: List<MediaTrackRole> = emptyList(),
    ) : super(url, TrackType.Text, label, id, isDefault = isDefault, roles = roles) {
        this.language = language
        this.mimeType = mimeType
        this.isForced = isForced
    }

    /**
     * These overloads forward to the primary constructor, with roles empty and isForced false
     * wherever they are omitted.
     */
    constructor(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String = UUID.randomUUID().toString(),
        isDefault: Boolean,
        language: String?,
        isForced: Boolean,
    ) : this(url, mimeType, label, id, isDefault, language, isForced, emptyList())

    constructor(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String = UUID.randomUUID().toString(),
        isDefault: Boolean,
        language: String?,
    ) : this(url, mimeType, label, id, isDefault, language, false)

    constructor(
        url: String?,
        label: String?,
        id: String = UUID.randomUUID().toString(),
        isDefault: Boolean,
        language: String?,
    ) : this(url, null, label, id, isDefault, language, false)

    constructor(url: String?) : this(url, null, null, UUID.randomUUID().toString(), false, null, false)

    /**
     * Reads fields in exactly the order writeToParcel writes them: Track fields first, then
     * language, mimeType, and isForced as a single byte. The controller is not parcelled, so a
     * restored track gets a new one.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        language = parcel.readString()
        mimeType = parcel.readString()
        isForced = parcel.readByte() != 0.toByte()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals a plain SubtitleTrack, even
        // when every field matches.
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SubtitleTrack

        if (language != other.language) return false
        if (mimeType != other.mimeType) return false
        if (isForced != other.isForced) return false

        return true
    }

    /**
     * Mirrors equals by combining Track's hash with the same three fields. Null strings contribute
     * 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + isForced.hashCode()
        return result
    }

    /**
     * Must stay in step with the Parcel constructor. Any field added or reordered here needs the
     * same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(language)
        parcel.writeString(mimeType)
        parcel.writeByte(if (isForced) 1.toByte() else 0.toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubtitleTrack> = object : Parcelable.Creator<SubtitleTrack> {
            override fun createFromParcel(parcel: Parcel): SubtitleTrack {
                return SubtitleTrack(parcel)
            }

            override fun newArray(size: Int): Array<SubtitleTrack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
