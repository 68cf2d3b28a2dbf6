package com.bitmovin.player.api.media

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.base.internal.util.EnvironmentUtil
import java.util.UUID

/**
 * Represents a track, which in the simplest form describes an audio or subtitle track within a stream.
 *
 * @property label An optional label, which may be used by the player UI to present the track to the user, like
 *   "English" for an audio track.
 * @property id In case no id is set during construction a random {@link UUID} string is used.
 * @property isDefault Indicates whether the track should be selected by default.
 * @property type The type of the track.
 * @property url The URL of the track.
 * @property roles The roles of the track.
 */
abstract class Track(
    val url: String?,
    val type: TrackType?,
    val label: String? = null,
    val id: String = UUID.randomUUID().toString(),
    val isDefault: Boolean = false,
    val roles: List<MediaTrackRole> = emptyList(),
) : Parcelable {
    /**
     * Reads the base fields in the same order writeToParcel writes them. Subclasses read their own
     * fields after these.
     */
    protected constructor(parcel: Parcel) : this(
        url = parcel.readString(),
        type = if (EnvironmentUtil.buildSdkInt >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(TrackType::class.java.classLoader, TrackType::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readParcelable(TrackType::class.java.classLoader)
        },
        label = parcel.readString(),
        id = parcel.readString()!!,
        isDefault = parcel.readByte() != 0.toByte(),
        roles = mutableListOf<MediaTrackRole>().apply {
            parcel.readTypedList(this, MediaTrackRole.CREATOR)
        }.toList(),
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Tracks are only equal when their runtime classes match, so subclasses never equal each
        // other.
        if (javaClass != other?.javaClass) return false

        other as Track

        if (url != other.url) return false
        if (type != other.type) return false
        if (label != other.label) return false
        if (id != other.id) return false
        if (isDefault != other.isDefault) return false
        if (roles != other.roles) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal tracks always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + isDefault.hashCode()
        result = 31 * result + roles.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeParcelable(type, flags)
        parcel.writeString(label)
        parcel.writeString(id)
        parcel.writeByte(if (isDefault) 1 else 0)
        parcel.writeTypedList(roles)
    }
}
