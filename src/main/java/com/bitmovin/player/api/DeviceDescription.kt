package com.bitmovin.player.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Names a device by its device name and model name, as EnvironmentUtil reports them.
 */
@Parcelize
data class DeviceDescription(val deviceName: String?, val modelName: String?) : Parcelable
