package com.bitmovin.player.api.drm

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.base.internal.util.EnvironmentUtil
import com.google.android.exoplayer2.C

import java.util.UUID

/**
 * Widevine DRM configuration that provides the license URL.
 *
 * @property preferredSecurityLevel the Widevine security level to request for the DRM session.
 */
public class WidevineConfig : DrmConfig {

    /**
     * UUID is ExoPlayer's Widevine id. DrmConfig.Builder.build accepts only this value.
     */
    public companion object {
        /**
         * The universally unique identifier of the widevine system id.
         */
        @JvmField
        public val UUID: UUID = C.WIDEVINE_UUID

        /**
         * Creates [WidevineConfig] instances from a parcel.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<WidevineConfig> = object : Parcelable.Creator<WidevineConfig> {
            override fun createFromParcel(parcel: Parcel): WidevineConfig {
                return WidevineConfig(parcel)
            }

            override fun newArray(size: Int): Array<WidevineConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The uuid is always the Widevine one, and only the license URL is chosen.
     */
    public constructor(
        licenseUrl: String?,
    ) : super(
        uuid = UUID,
        licenseUrl = licenseUrl,
    )

    /**
     * Set a custom callback to customize the final widevine message.
     */
    public var prepareMessageCallback: PrepareMessageCallback? = null

    /**
     * Set a custom callback to customize the response widevine message.
     */
    public var prepareLicenseCallback: PrepareLicenseCallback? = null

    public var preferredSecurityLevel: String? = null

    /**
     * Base fields come first, then the security level, license callback and message callback. The
     * parcel constructor reads them in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeString(preferredSecurityLevel)
        // A callback that is not Parcelable is written as null, so it is null after a round trip.
        dest.writeParcelable(prepareLicenseCallback as? Parcelable, flags)
        dest.writeParcelable(prepareMessageCallback as? Parcelable, flags)
    }

    private constructor(parcel: Parcel) : super(parcel) {
        this.preferredSecurityLevel = parcel.readString()

        // The callback class is loaded with the loader of its interface.
        val licenseCallbackClassLoader: ClassLoader? = PrepareLicenseCallback::class.java.classLoader
        // The value is cast after reading. A parcelled object that does not implement
        // PrepareLicenseCallback throws ClassCastException.
        prepareLicenseCallback = if (EnvironmentUtil.buildSdkInt >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(licenseCallbackClassLoader, Any::class.java)
        } else {
            parcel.readParcelable<Parcelable>(licenseCallbackClassLoader)
        } as PrepareLicenseCallback?

        val messageCallbackClassLoader: ClassLoader? = PrepareMessageCallback::class.java.classLoader
        // Read after the license callback, because that is the order they were written in.
        prepareMessageCallback = if (EnvironmentUtil.buildSdkInt >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(messageCallbackClassLoader, Any::class.java)
        } else {
            parcel.readParcelable<Parcelable>(messageCallbackClassLoader)
        } as PrepareMessageCallback?
    }
}
