/*
 * Exposes device and build facts as top-level values. buildType is fixed to "release", so
 * isTesting is always false.
 */
package com.bitmovin.player.util

import android.content.Context
import android.os.Build
import com.bitmovin.player.R
import com.google.android.exoplayer2.util.Util

/**
 * Combines the app_name string resource with the device details that ExoPlayer's Util adds.
 */
internal fun getUserAgent(context: Context): String =
    Util.getUserAgent(context, context.getString(R.string.app_name))

internal val releaseVersion: String get() = Build.VERSION.RELEASE

internal val isTesting: Boolean get() = buildType == "bitmovinTesting"

internal val sdkVersion: Int get() = Build.VERSION.SDK_INT

internal val buildType: String get() = "release"
