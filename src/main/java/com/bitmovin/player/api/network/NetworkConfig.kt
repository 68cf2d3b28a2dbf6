/*
 * Holds two optional hooks, one for outgoing HTTP requests and one for incoming responses, with a
 * custom Parceler so the config stays Parcelable.
 */
package com.bitmovin.player.api.network

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class NetworkConfig(
        var preprocessHttpRequestCallback: PreprocessHttpRequestCallback? = null,
        var preprocessHttpResponseCallback: PreprocessHttpResponseCallback? = null

) : Parcelable {
    // Callbacks cannot be parcelled; a restored config has none set.
    companion object : Parceler<NetworkConfig> {
        override fun create(parcel: Parcel): NetworkConfig {
            return NetworkConfig()
        }

        /**
         * Writes no data, so create must read none to keep the parcel position aligned.
         */
        override fun NetworkConfig.write(parcel: Parcel, flags: Int) {
        }
    }
}
