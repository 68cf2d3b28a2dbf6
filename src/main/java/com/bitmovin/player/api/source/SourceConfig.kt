package com.bitmovin.player.api.source

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.api.media.LabelingConfig
import com.bitmovin.player.api.media.subtitle.SubtitleTrack
import com.bitmovin.player.api.media.thumbnail.ThumbnailTrack
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.core.source.SourceTypeResolver
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import java.util.UUID
import kotlinx.parcelize.parcelableCreator

/**
 * Config for a source. Contains the URL and type of the source, as well as other configuration
 * options.
 */
open class SourceConfig(
    /**
     * Source URL.
     */
    val url: String,
    /**
     * Source type.
     */
    val type: SourceType,
    /**
     * Media title.
     */
    var title: String? = null,
    /**
     * Media description.
     */
    var description: String? = null,
    /**
     * Poster source URL.
     */
    var posterSource: String? = null,
    /**
     * True if the poster image should not be considered ephemeral, and can therefore
     * be kept in memory and on the disk cache for future playback.
     */
    var isPosterPersistent: Boolean = false,
    /**
     * Subtitle tracks.
     */
    var subtitleTracks: List<SubtitleTrack> = emptyList(),
    /**
     * Thumbnail track.
     */
    var thumbnailTrack: ThumbnailTrack? = null,
    /**
     * DRM configuration.
     */
    var drmConfig: DrmConfig? = null,
    /**
     * Default values used for media labeling.
     */
    var labelingConfig: LabelingConfig = LabelingConfig(),
    /**
     * VR configuration.
     */
    var vrConfig: VrConfig = VrConfig(),
    /**
     * Video codec priority list.
     */
    var videoCodecPriority: List<String> = emptyList(),
    /**
     * Audio codec priority list.
     */
    var audioCodecPriority: List<String> = emptyList(),
    /**
     * Source-specific options.
     */
    var options: SourceOptions = SourceOptions(),
    /**
     * Metadata inherent to the source.
     */
    var metadata: MutableMap<String, String>? = null,
) : Parcelable {

    /**
     * Creates a source config with the given URL and type.
     *
     * @param url source URL
     * @param type source type
     */
    constructor(url: String, type: SourceType) : this(url, type, null)

    /**
     * Initializes this object with an URL and determines the source type based on the URL.
     *
     * @param url source URL
     */
    @Deprecated(
        message = "Use `SourceConfig.fromUrl()` instead.",
        replaceWith = ReplaceWith("SourceConfig.fromUrl(url)")
    )
    /**
     * The type is worked out from the URL in the same way as fromUrl.
     */
    constructor(url: String) : this(url, SourceTypeResolver.fromUrl(url))

    /**
     * Creates a source config with a source.
     *
     * @param adaptiveSource initial source
     */
    @Deprecated(
        message = "Passing an `AdaptiveSource` is deprecated. Use the `SourceType` to specify the source's type.",
        replaceWith = ReplaceWith("SourceConfig(url, SourceType.Dash)")
    )
    constructor(adaptiveSource: AdaptiveSource) : this(adaptiveSource.url, adaptiveSource.type)

    @Deprecated(
        message = "Passing a `ProgressiveSource` is deprecated. Use the `SourceType` to specify the source's type.",
        replaceWith = ReplaceWith("SourceConfig(url, SourceType.Progressive)")
    )
    constructor(progressiveSource: ProgressiveSource) : this(progressiveSource.url, progressiveSource.type)

    /**
     * Adds a subtitle track to this source config.
     *
     * @param url subtitle track file URL
     */
    @Deprecated(
        message = "Use addSubtitleTrack(SubtitleTrack) instead",
        replaceWith = ReplaceWith("addSubtitleTrack(SubtitleTrack(url))")
    )
    fun addSubtitleTrack(url: String?): SubtitleTrack {
        val subtitleTrack = SubtitleTrack(url)
        return addSubtitleTrack(subtitleTrack)
    }

    /**
     * Adds a subtitle track to this source config.
     *
     * @param url      subtitle track file URL
     * @param mimeType MIME type of the subtitle track. (Optional)
     * @param label    Human-readable label. (Optional)
     * @param id       subtitle track ID
     * @param isDefault true if this is the default subtitle track
     * @param language subtitle track language. (Optional)
     */
    @Deprecated(
        message = "Use addSubtitleTrack(SubtitleTrack) instead",
        replaceWith = ReplaceWith("addSubtitleTrack(SubtitleTrack(url, mimeType, label, id, isDefault, language))")
    )
    fun addSubtitleTrack(
        url: String?,
        mimeType: String?,
        label: String?,
        id: String,
        isDefault: Boolean,
        language: String?
    ): SubtitleTrack {
        val subtitleTrack = SubtitleTrack(url, mimeType, label, id, isDefault, language)
        return addSubtitleTrack(subtitleTrack)
    }

    /**
     * Adds a subtitle track to this source config.
     *
     * @param url      subtitle track file URL
     * @param label    Human-readable label. (Optional)
     * @param id       subtitle track ID
     * @param isDefault true if this is the default subtitle track
     * @param language subtitle track language. (Optional)
     */
    @Deprecated(
        message = "Use addSubtitleTrack(SubtitleTrack) instead",
        replaceWith = ReplaceWith("addSubtitleTrack(SubtitleTrack(url, label, id, isDefault, language))")
    )
    fun addSubtitleTrack(
        url: String?,
        label: String?,
        id: String,
        isDefault: Boolean,
        language: String?
    ): SubtitleTrack {
        return addSubtitleTrack(
            url,
            null,
            label,
            id,
            isDefault,
            language
        )
    }

    /**
     * Adds a subtitle track to this source config.
     *
     * @param subtitleTrack subtitle track to add
     */
    fun addSubtitleTrack(subtitleTrack: SubtitleTrack): SubtitleTrack {
        // This builds a new list with the track appended rather than mutating the existing one.
        // Duplicates are not checked, so adding the same track twice lists it twice.
        subtitleTracks = subtitleTracks + subtitleTrack
        return subtitleTrack
    }

    /**
     * Adds a DRM config for a specific DRM type.
     *
     * @param uuid       UUID specifying the DRM type
     * @param licenseUrl URL to the DRM license server
     * @return constructed DRM configuration, or null if the DRM type is not supported
     */
    @Deprecated(
        message = "Use `setDrmConfig` with a `DrmConfig` instead.",
        replaceWith = ReplaceWith("setDrmConfig(drmConfig)")
    )
    fun addDrmConfig(uuid: UUID, licenseUrl: String): DrmConfig? {
        // drmConfig is assigned in `also` only after build() succeeds. If the DRM type is
        // unsupported, any existing config is left in place and null is returned.
        return try {
            DrmConfig.Builder()
                .licenseUrl(licenseUrl)
                .uuid(uuid)
                .build()
                .also { drmConfig = it }
        } catch (e: UnsupportedDrmException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Sets the DRM config, replacing any existing one.
     *
     * @param drmConfig DRM config
     */
    @Deprecated(
        message = "Use `setDrmConfig` instead.",
        replaceWith = ReplaceWith("apply { this@apply.drmConfig = drmConfig }")
    )
    fun addDrmConfig(drmConfig: DrmConfig) {
        this.drmConfig = drmConfig
    }

    /**
     * Retrieves the DRM config for a given DRM type.
     *
     * @param uuid DRM type UUID
     * @return DRM config for the given DRM type or null if no config exists for the given type
     */
    @Deprecated(
        message = "Check for matching UUID manually",
        replaceWith = ReplaceWith("let {if (it.drmConfig?.uuid == uuid) it.drmConfig else null}")
    )
    /**
     * This returns the single stored config only when its UUID matches, and null otherwise.
     */
    fun getDrmConfig(uuid: UUID) = drmConfig?.takeIf { it.uuid == uuid }

    /**
     * Sets the thumbnail track.
     *
     * @param url the thumbnail track URL
     */
    @Deprecated(
        message = "Use thumbnailTrack = ThumbnailTrack(url) instead",
        replaceWith = ReplaceWith("thumbnailTrack = ThumbnailTrack(url)")
    )
    fun setThumbnailTrack(url: String?) {
        // Passing null clears any existing thumbnail track.
        thumbnailTrack = if (url != null) ThumbnailTrack(url) else null
    }

    @Deprecated(
        message = "Use url and type instead.",
        replaceWith = ReplaceWith("url")
    )
    /**
     * A new wrapper is built on every access, and it is non-null only when the type matches.
     */
    val dashSource: DASHSource? get() = if (type == SourceType.Dash) DASHSource(url) else null

    @Deprecated(
        message = "Use url and type instead.",
        replaceWith = ReplaceWith("url")
    )
    val hlsSource: HLSSource? get() = if (type == SourceType.Hls) HLSSource(url) else null

    @Deprecated(
        message = "Use url and type instead.",
        replaceWith = ReplaceWith("url")
    )
    val progressiveSource: ProgressiveSource? get() = if (type == SourceType.Progressive) ProgressiveSource(url) else null

    @Deprecated(
        message = "Use url and type instead.",
        replaceWith = ReplaceWith("url")
    )
    val smoothSource: SmoothSource? get() = if (type == SourceType.Smooth) SmoothSource(url) else null

    @Deprecated(
        message = "Use `drmConfig` instead.",
        replaceWith = ReplaceWith("drmConfig")
    )
    /**
     * The list holds zero or one element, because only one DRM config is stored.
     */
    val drmConfigs: List<DrmConfig> get() = drmConfig.let { listOfNotNull(it) }

    /**
     * Sets a poster source for the media in this source.
     *
     * Use the `keepPersistent` parameter to determine whether the poster will be
     * kept saved, both in disk and memory cache, for future playbacks. This parameter
     * defaults to false.
     *
     * @param url                     The source of the poster image.
     * @param keepPersistent          The state or condition of being persistent.
     */
    fun setPosterImage(url: String, keepPersistent: Boolean = false) {
        // Both values are always set together, so calling this without keepPersistent resets
        // persistence to false.
        this.posterSource = url
        this.isPosterPersistent = keepPersistent
    }

    /**
     * No file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in exactly the order Creator.createFromParcel reads them, and each
     * nullable value is preceded by a presence flag. Reordering, adding or removing a write here
     * without the matching read shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        type.writeToParcel(out, flags)
        out.writeString(title)
        out.writeString(description)
        out.writeString(posterSource)
        out.writeInt(if (isPosterPersistent) 1 else 0)
        // The count is written first so the reader knows how many tracks to read back. An empty
        // list writes 0 and reads back as an empty list.
        out.writeInt(subtitleTracks.size)
        subtitleTracks.forEach { out.writeParcelable(it, flags) }
        // writeParcelable also accepts null, so an unset thumbnail track or DRM config round-trips
        // as null.
        out.writeParcelable(thumbnailTrack, flags)
        out.writeParcelable(drmConfig, flags)
        labelingConfig.writeToParcel(out, flags)
        vrConfig.writeToParcel(out, flags)
        // These lists are never null, so createStringArrayList on the reading side returns a list
        // and the !! there holds.
        out.writeStringList(videoCodecPriority)
        out.writeStringList(audioCodecPriority)
        options.writeToParcel(out, flags)
        // Flag 1 is followed by the entry count and then key/value pairs. Flag 0 means null, so a
        // null map and an empty map stay distinct: empty writes 1 and then 0.
        metadata?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            for ((key, value) in it) {
                out.writeString(key)
                out.writeString(value)
            }
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SourceConfig> = Creator()

        /**
         * Creates a new SourceConfig with the given url
         *
         * @param  url the media URL of the source config
         *
         * @see [SourceConfig(String)]
         */
        @JvmStatic
        fun fromUrl(url: String) = SourceConfig(url, SourceTypeResolver.fromUrl(url))
    }

    class Creator : Parcelable.Creator<SourceConfig> {

        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): SourceConfig {
            // Arguments are read in the same order writeToParcel writes them.
            return SourceConfig(
                parcel.readString() as String,
                parcelableCreator<SourceType>().createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                MutableList(parcel.readInt()) {
                    parcel.readParcelable<SubtitleTrack>(SourceConfig::class.java.classLoader)
                } as List<SubtitleTrack>,
                parcel.readParcelable(SourceConfig::class.java.classLoader),
                parcel.readParcelable(SourceConfig::class.java.classLoader),
                parcelableCreator<LabelingConfig>().createFromParcel(parcel),
                parcelableCreator<VrConfig>().createFromParcel(parcel),
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                SourceOptions.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) {
                    // LinkedHashMap keeps the pairs in the order they were written, and is
                    // presized to the written count.
                    val size = parcel.readInt()
                    LinkedHashMap<String?, String?>(size).apply {
                        repeat(size) { put(parcel.readString(), parcel.readString()) }
                    } as MutableMap<String, String>
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<SourceConfig?> {
            return arrayOfNulls(size)
        }
    }
}
