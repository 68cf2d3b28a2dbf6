/*
 * Holds one downloadable source item together with its root folder and an encoded content
 * identifier, and makes the three Parcelable so they can be written out and rebuilt. The public
 * constructor encodes the raw ID into URL-safe Base64. The Parcel constructor and writeToParcel
 * carry the already-encoded ID unchanged, in a fixed field order. Equality and hashing use only
 * the folder and the encoded ID.
 */
package com.bitmovin.player.offline

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import com.bitmovin.player.config.media.SourceItem
import java.io.File

class OfflineContent : Parcelable {
    val sourceItem: SourceItem
    val rootFolder: String
    var contentID: String
        private set

    constructor(sourceItem: SourceItem, rootFolder: String, contentID: String) : super() {
        this.sourceItem = sourceItem
        this.rootFolder = rootFolder
        // With URL_SAFE alone the output keeps its padding and a trailing line break, so "abcd"
        // becomes "YWJjZA==\n". getFolder is checked against this form first.
        this.contentID = Base64.encode(contentID.toByteArray(Charsets.UTF_8), Base64.URL_SAFE).toString(Charsets.UTF_8)
        // Use the unpadded single-line encoding when no folder exists for the default encoding
        if (!File(getFolder(this)).exists()) {
            this.contentID = Base64.encode(contentID.toByteArray(Charsets.UTF_8), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE).toString(Charsets.UTF_8)
        }
    }

    constructor(input: Parcel) {
        // Reads must follow the write order in writeToParcel. The stored ID is taken as it is,
        // without being encoded again.
        this.sourceItem = (input.readParcelable<SourceItem>(SourceItem::class.java.getClassLoader()) ?: throw IllegalStateException(deparcelNullErrorMessage))
        this.rootFolder = (input.readString() ?: throw IllegalStateException(deparcelNullErrorMessage))
        this.contentID = (input.readString() ?: throw IllegalStateException(deparcelNullErrorMessage))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (!(other is OfflineContent)) {
            return false
        }
        // sourceItem is ignored, so two contents with the same folder and encoded ID count as
        // equal.
        return rootFolder == other.rootFolder && contentID == other.contentID
    }

    override fun hashCode(): Int {
        return rootFolder.hashCode() * 31 + contentID.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(sourceItem, flags)
        writeString(rootFolder)
        writeString(contentID)
    }

    companion object {
        const val deparcelNullErrorMessage = "Reconstruction from Parcel caused null for non-nullable type"

        @JvmField
        val CREATOR: Parcelable.Creator<OfflineContent> = object : Parcelable.Creator<OfflineContent> {
            override fun createFromParcel(parcel: Parcel): OfflineContent {
                return OfflineContent(parcel)
            }

            override fun newArray(size: Int): Array<OfflineContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
