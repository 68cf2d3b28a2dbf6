/*
 * Extends the base track with an optional language and always sets its type to audio. Equality,
 * hashing and parceling each reuse the base class and then add the language. CREATOR rebuilds
 * instances through the private parcel constructor.
 */
package com.bitmovin.player.api.media.audio

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.media.MediaTrackRole
import com.bitmovin.player.api.media.Track
import com.bitmovin.player.api.media.TrackType
import java.util.UUID

/**
 * Represents an audio track.
 *
 * @property language An optional language of the audio track.
 */
open class AudioTrack : Track {
    val language: String?

    @JvmOverloads
    constructor(
        url: String?,
        label: String? = null,
        id: String = UUID.randomUUID().toString(),
        isDefault: Boolean = false,
        language: String? = null,
        roles: List<MediaTrackRole> = emptyList(),
    ) : super(
        url = url,
        type = TrackType.Audio,
        label = label,
        id = id,
        isDefault = isDefault,
        roles = roles,
    ) {
        this.language = language
    }

    /**
     * The base constructor reads the base fields first, so language must be read last to match
     * writeToParcel.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        language = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // The base comparison covers url, type, label, id, default flag and roles.
        if (!super.equals(other)) return false

        other as AudioTrack

        if (language != other.language) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // A null language adds 0, so the hash is then 31 times the base hash.
        result = 31 * result + (language?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(language)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrack> = object : Parcelable.Creator<AudioTrack> {
            override fun createFromParcel(parcel: Parcel): AudioTrack {
                return AudioTrack(parcel)
            }

            override fun newArray(size: Int): Array<AudioTrack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
