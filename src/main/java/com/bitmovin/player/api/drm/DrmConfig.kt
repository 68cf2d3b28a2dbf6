package com.bitmovin.player.api.drm

import android.os.Build
import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable

import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.google.android.exoplayer2.drm.UnsupportedDrmException

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID

/**
 * Base configuration for the specific DRM implementation.
 *
 * Implementing classes, such as [WidevineConfig], handle DRM specific usages.
 *
 * @property uuid The universally unique identifier of the DRM scheme.
 *
 * @see [WidevineConfig]
 */
public abstract class DrmConfig : Parcelable {

    public constructor(licenseUrl: String?, uuid: UUID) {
        this.licenseUrl = licenseUrl
        this.uuid = uuid
    }

    public val licenseUrl: String?
    public val uuid: UUID

    /**
     * Defines if the DRM license is renewable. It defaults to true.
     */
    public var isLicenseRenewable: Boolean = true

    /**
     * Defines the http headers to be set on the requested security licenses.
     */
    public var httpHeaders: MutableMap<String, String>? = null

    /**
     * If set to true, the player's DRM sessions are kept alive until the player is released.
     */
    @get:JvmName("shouldKeepDrmSessionsAlive")
    public var shouldKeepDrmSessionsAlive: Boolean = false
        /**
         * Changed only through setKeepDrmSessionsAlive or the parcel constructor.
         */
        private set

    /**
     * Setter for the DRM session keep-alive config.
     * @param shouldKeepDrmSessionsAlive a boolean indicating if DRM sessions should be preserved until the player is
     * released.
     */
    public fun setKeepDrmSessionsAlive(shouldKeepDrmSessionsAlive: Boolean) {
        this.shouldKeepDrmSessionsAlive = shouldKeepDrmSessionsAlive
    }

    /**
     * The layout is licenseUrl, the uuid as ParcelUuid, a header count followed by key/value
     * pairs, and the keep-alive flag as a byte. The parcel constructor must read in exactly this
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(licenseUrl)
        dest.writeParcelable(ParcelUuid(uuid), flags)

        // A null map and an empty map both write a count of 0, and a count of 0 reads back as null
        // headers.
        httpHeaders?.let {
            dest.writeInt(it.size)
            it.forEach { entry ->
                dest.writeString(entry.key)
                dest.writeString(entry.value)
            }
        } ?: dest.writeInt(0)

        dest.writeBooleanAsByte(shouldKeepDrmSessionsAlive)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Subclasses read their own fields after this constructor has consumed the base layout.
     */
    protected constructor(parcel: Parcel) {
        this.licenseUrl = parcel.readString()

        // From API 33 the typed overload is used. Older levels fall back to the untyped one.
        val parsedUuid = if (EnvironmentUtil.buildSdkInt >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(ParcelUuid::class.java.classLoader, ParcelUuid::class.java)
        } else {
            parcel.readParcelable(ParcelUuid::class.java.classLoader)
        }

        // A parcel without a uuid cannot form a config and fails here.
        this.uuid = (parsedUuid ?: throw IllegalStateException()).uuid

        val numberOfHttpHeaders = parcel.readInt()
        if (numberOfHttpHeaders > 0) {
            // Header entries are taken over as read, without null checks.
            val map = LinkedHashMap<String?, String?>()
            for (i in 0 until numberOfHttpHeaders) {
                // The key is read before its value, matching the writer. If a key repeats, the
                // later value wins.
                map[parcel.readString()] = parcel.readString()
            }

            @Suppress("UNCHECKED_CAST")
            val headers = map as MutableMap<String, String>
            this.httpHeaders = headers
        }

        this.shouldKeepDrmSessionsAlive = parcel.readBooleanFromByte()
    }

    public class Builder(
        licenseUrl: String? = null,
        uuid: UUID? = null,
        httpHeaders: MutableMap<String, String>? = null,
    ) {
        public var licenseUrl: String? = licenseUrl
        public var uuid: UUID? = uuid
        public var httpHeaders: MutableMap<String, String>? = httpHeaders

        public fun licenseUrl(licenseUrl: String): Builder = apply {
            this.licenseUrl = licenseUrl
        }

        public fun uuid(uuid: UUID?): Builder = apply {
            this.uuid = uuid
        }

        /**
         * The http headers to be set on the requested security licenses.
         */
        public fun httpHeaders(httpHeaders: HashMap<String, String>): Builder = apply {
            this.httpHeaders = httpHeaders
        }

        /**
         * Helper method to add an http header.
         *
         * @param key header field name
         * @param value header field value
         */
        public fun putHttpHeader(key: String, value: String): Builder = apply {
            // The map is created on the first header. An existing map, including one passed to the
            // Builder, is changed in place, and a repeated key replaces its value.
            this.httpHeaders = (httpHeaders ?: mutableMapOf()).apply {
                put(key, value)
            }
        }

        /**
         * Only the Widevine uuid builds. A null or other uuid throws ExoPlayer's
         * UnsupportedDrmException, not the one in deficiency.exception.
         */
        @Throws(UnsupportedDrmException::class)
        public fun build(): WidevineConfig {
            if (WidevineConfig.UUID.toString() != uuid?.toString()) {
                throw UnsupportedDrmException(1)
            }

            // The Builder's header map is handed over by reference.
            return WidevineConfig(licenseUrl).apply {
                httpHeaders = this@Builder.httpHeaders
            }
        }
    }
}
