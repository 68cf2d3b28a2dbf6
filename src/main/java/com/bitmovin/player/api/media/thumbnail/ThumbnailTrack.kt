package com.bitmovin.player.api.media.thumbnail

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.media.Track
import com.bitmovin.player.api.media.TrackType

/**
 * A thumbnail track.
 *
 * @param url the URL where this thumbnail track can be obtained.
 * @param id the thumbnail track ID.
 */
open class ThumbnailTrack : Track {

    /**
     * Constructs a thumbnail track from a given URL.
     */
    constructor(url: String) : super(url, TrackType.Thumbnail)

    /**
     * Constructs a thumbnail track from a given URL and ID.
     */
    constructor(url: String?, id: String) : super(url, TrackType.Thumbnail, id = id)

    /**
     * Adds no fields of its own, so the inherited writeToParcel is enough and only Track's fields
     * are read back.
     */
    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        // Static CREATOR field that Android needs to rebuild a ThumbnailTrack from a Parcel.
        @JvmField
        val CREATOR: Parcelable.Creator<ThumbnailTrack> = object : Parcelable.Creator<ThumbnailTrack> {
            override fun createFromParcel(parcel: Parcel): ThumbnailTrack {
                return ThumbnailTrack(parcel)
            }

            override fun newArray(size: Int): Array<ThumbnailTrack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
