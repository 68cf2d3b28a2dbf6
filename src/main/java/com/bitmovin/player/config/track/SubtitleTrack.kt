/*
 * Models a text track that adds language, MIME type and a forced flag to the base Track. Every
 * public constructor funnels into the primary one, which passes TrackType.TEXT to the superclass.
 * Parcel support writes the base fields, then language, mimeType and isForced; the private Parcel
 * constructor reads them back in that same order.
 */
package com.bitmovin.player.config.track

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.internal.subtitle.DefaultSubtitleTrackController
import com.bitmovin.player.json.SubtitleTrackAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import java.util.UUID

/**
 * A [Track] of type [TrackType.TEXT] that loads a subtitle file.
 *
 * @property language The subtitle track's language string.
 */
@JsonAdapter(SubtitleTrackAdapter::class)
open class SubtitleTrack : Track {
    /**
     * Not written to the Parcel, so a track recreated from a Parcel gets a fresh
     * DefaultSubtitleTrackController.
     */
    val controller: SubtitleTrackController = DefaultSubtitleTrackController()

    @SerializedName("lang")
    val language: String?
    val mimeType: String?
    val isForced: Boolean

    /**
     * Primary constructor: when id is omitted, each call draws a new random UUID, so two tracks
     * built from the same URL get different ids unless one is given.
     */
    constructor(
        url: String?,
        mimeType: String? = null,
        label: String? = null,
        id: String? = UUID.randomUUID().toString(),
        isDefault: Boolean = false,
        language: String? = null,
        isForced: Boolean = false,
        roles: List<MediaTrackRole> = emptyList(),
    ) : super(url, TrackType.TEXT, label, id, isDefault, roles) {
        this.language = language
        this.mimeType = mimeType
        this.isForced = isForced
    }

    @JvmOverloads
    constructor(url: String?) : this(
        url,
        null,
        null,
        UUID.randomUUID().toString(),
        false,
        null,
        false,
    )

    /**
     * Same arguments as the primary constructor except roles, which is always an empty list here.
     */
    constructor(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String? = UUID.randomUUID().toString(),
        isDefault: Boolean,
        language: String?,
        isForced: Boolean,
    ) : this(
        url = url,
        mimeType = mimeType,
        label = label,
        id = id,
        isDefault = isDefault,
        language = language,
        isForced = isForced,
        roles = emptyList()
    )

    /**
     * Leaves isForced false.
     */
    constructor(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String?,
        isDefault: Boolean,
        language: String?,
    ) : this(url, mimeType, label, id, isDefault, language, false)

    /**
     * Leaves mimeType null and isForced false.
     */
    @JvmOverloads
    constructor(
        url: String?,
        label: String?,
        id: String?,
        isDefault: Boolean,
        language: String?,
    ) : this(url, null, label, id, isDefault, language, false)

    /**
     * Must read in exactly the order writeToParcel writes; a mismatch shifts every later field.
     */
    private constructor(input: Parcel) : super(input) {
        language = input.readString()
        mimeType = input.readString()
        isForced = input.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(language)
        dest.writeString(mimeType)
        // Stored as 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((if (isForced) 1 else 0).toByte())
    }

    companion object {
        /**
         * Exposed as a static field, where Android's Parcelable lookup expects CREATOR.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SubtitleTrack> = object : Parcelable.Creator<SubtitleTrack> {
            override fun createFromParcel(source: Parcel): SubtitleTrack {
                return SubtitleTrack(source)
            }

            override fun newArray(size: Int): Array<SubtitleTrack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
