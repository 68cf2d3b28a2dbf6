package com.bitmovin.player.base.internal.util

import android.os.Build

/**
 * Provides helpful information about the current environment.
 */
object EnvironmentUtil {
    /**
     * The Bitmovin Player SDK version.
     */
    const val sdkVersion: String = "3.39.0"

    /**
     * The device name.
     */
    @JvmStatic
    val deviceName: String
        get() = Build.DEVICE

    /**
     * The device model.
     */
    @JvmStatic
    val modelName: String
        get() = Build.MODEL

    /**
     * The Android SDK/API level. For example, 11.
     *
     * @see [Build.VERSION.SDK_INT]
     */
    val buildSdkInt: Int
        /**
         * The annotation on the getter gives Java callers a static getBuildSdkInt() method. There
         * is no backing field, so Build.VERSION.SDK_INT is read on every access.
         */
        @JvmStatic get() = Build.VERSION.SDK_INT

    /**
     * The version of the current Android build. For example, "10".
     *
     * @see [Build.VERSION.RELEASE]
     */
    @JvmStatic
    val platformVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * The type of this SDK build.
     */
    @JvmStatic
    val buildType: String
        get() = "release"

    /**
     * Whether the build is debuggable or not.
     */
    @JvmStatic
    val isDebuggable: Boolean
        get() = false
}
