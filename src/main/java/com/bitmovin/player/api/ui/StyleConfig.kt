package com.bitmovin.player.api.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The configuration class for styles of a {@link PlayerView} instance.
 * @param isUiEnabled specifies if the web UI should be enabled. Default is true
 * @param playerUiCss the CSS file used in the web UI. Default is "file:///android_asset/bitmovinplayer-ui.css"
 * @param supplementalPlayerUiCss an optional supplemental CSS file used in the web UI. Default is null
 * @param playerUiJs the JS file used in the web UI. Default is "file:///android_asset/bitmovinplayer-ui.js"
 * @param isHideFirstFrame specifies if the first frame should be hidden. Default is false
 * @param scalingMode specifies how the content will be scaled within the PlayerView instance. Default is {@link ScalingMode.Fit}
 */
@Parcelize
data class StyleConfig(
    var isUiEnabled: Boolean = true,
    var playerUiCss: String = "file:///android_asset/bitmovinplayer-ui.css",
    var supplementalPlayerUiCss: String? = null,
    var playerUiJs: String = "file:///android_asset/bitmovinplayer-ui.js",
    var isHideFirstFrame: Boolean = false,
    var scalingMode: ScalingMode = ScalingMode.Fit
) : Parcelable
