/*
 * Holds the settings a player is set up with, as a key plus ten nested config objects, and makes
 * the whole set Parcelable. writeToParcel writes the key and then each nested config in a fixed
 * sequence. The Creator rebuilds a PlayerConfig by reading them back in that same sequence. The
 * key is fixed once built, while each nested config is a var with a default instance, so a config
 * made from only a key gets defaults for the rest.
 */
package com.bitmovin.player.api

import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.advertising.AdvertisingConfig
import com.bitmovin.player.api.buffer.BufferConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.live.LiveConfig
import com.bitmovin.player.api.media.AdaptationConfig
import com.bitmovin.player.api.network.NetworkConfig
import com.bitmovin.player.api.ui.StyleConfig
import kotlinx.parcelize.parcelableCreator

/**
 * Used to setup a Player.
 */
data class PlayerConfig(
    val key: String? = null,

    /**
     * Specifies the UI building preferences
     */
    var styleConfig: StyleConfig = StyleConfig(),

    /**
     * Specifies different playback settings
     */
    var playbackConfig: PlaybackConfig = PlaybackConfig(),
    var licensingConfig: LicensingConfig = LicensingConfig(),
    var advertisingConfig: AdvertisingConfig = AdvertisingConfig(),
    var remoteControlConfig: RemoteControlConfig = RemoteControlConfig(),
    var adaptationConfig: AdaptationConfig = AdaptationConfig(),
    var networkConfig: NetworkConfig = NetworkConfig(),
    var liveConfig: LiveConfig = LiveConfig(),
    var tweaksConfig: TweaksConfig = TweaksConfig(),
    var bufferConfig: BufferConfig = BufferConfig()
) : Parcelable {
    /**
     * Passing a StyleConfig explicitly makes this delegate to the primary constructor instead of
     * resolving back to itself; every other field takes its default.
     */
    constructor(key: String) : this(key, StyleConfig())

    override fun describeContents() = 0

    /**
     * The write sequence must match the read sequence in Creator.createFromParcel exactly, since a
     * Parcel has no field names and any mismatch would hand one config's bytes to another.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The key may be null; writeString accepts null and readString then returns null.
        out.writeString(key)
        styleConfig.writeToParcel(out, flags)
        playbackConfig.writeToParcel(out, flags)
        licensingConfig.writeToParcel(out, flags)
        advertisingConfig.writeToParcel(out, flags)
        remoteControlConfig.writeToParcel(out, flags)
        adaptationConfig.writeToParcel(out, flags)
        networkConfig.writeToParcel(out, flags)
        liveConfig.writeToParcel(out, flags)
        tweaksConfig.writeToParcel(out, flags)
        bufferConfig.writeToParcel(out, flags)
    }

    class Creator : Parcelable.Creator<PlayerConfig> {
        /**
         * Arguments are read in the same positional sequence that writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel): PlayerConfig = PlayerConfig(
            parcel.readString(),
            parcelableCreator<StyleConfig>().createFromParcel(parcel),
            PlaybackConfig.CREATOR.createFromParcel(parcel),
            LicensingConfig.CREATOR.createFromParcel(parcel),
            AdvertisingConfig.CREATOR.createFromParcel(parcel),
            RemoteControlConfig.CREATOR.createFromParcel(parcel),
            AdaptationConfig.CREATOR.createFromParcel(
                parcel
            ),
            parcelableCreator<NetworkConfig>().createFromParcel(parcel),
            LiveConfig.CREATOR.createFromParcel(parcel),
            TweaksConfig.CREATOR.createFromParcel(parcel),
            BufferConfig.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<PlayerConfig?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerConfig> = Creator()
    }
}
