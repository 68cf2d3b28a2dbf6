package com.bitmovin.player.util

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.bitmovin.player.R
import com.bitmovin.player.config.PlaybackConfiguration
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.StyleConfiguration
import com.bitmovin.player.config.media.DASHSource
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.ProgressiveSource
import com.bitmovin.player.config.media.SmoothSource
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem

/**
 * Copies the view's XML attributes into the existing sub-configurations; a null sub-configuration
 * is skipped, not created.
 */
fun applyConfiguration(context: Context, attrs: AttributeSet?, defStyle: Int, playerConfiguration: PlayerConfiguration) {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BitmovinPlayerView, defStyle, 0)
    try {
        playerConfiguration.playbackConfiguration?.let {
            typedArray.applyPlayback(it)
        }
        playerConfiguration.sourceConfiguration?.let {
            typedArray.applySources(it)
        }
        playerConfiguration.styleConfiguration?.let {
            typedArray.applyStyle(it)
        }
    } finally {
        // Recycled in finally so the TypedArray is released even if applying an attribute throws.
        typedArray.recycle()
    }
}

/**
 * Only attributes that are set override; absent ones keep the configuration's current values.
 */
private fun TypedArray.applyStyle(styleConfiguration: StyleConfiguration) {
    val playerUiCss = getString(R.styleable.BitmovinPlayerView_style_playerUiCss)
    val playerUiJs = getString(R.styleable.BitmovinPlayerView_style_playerUiJs)
    val supplementalPlayerUiCss = getString(R.styleable.BitmovinPlayerView_style_supplementalPlayerUiCss)
    playerUiCss?.let {
        styleConfiguration.playerUiCss = it
    }
    playerUiJs?.let {
        styleConfiguration.playerUiJs = it
    }
    supplementalPlayerUiCss?.let {
        styleConfiguration.supplementalPlayerUiCss = it
    }
}

/**
 * Each set attribute appends a SourceItem in the order HLS, DASH, Smooth, progressive; existing
 * items are kept.
 */
private fun TypedArray.applySources(sourceConfig: SourceConfiguration) {
    val hlsSource = getString(R.styleable.BitmovinPlayerView_source_hls)
    val dashSource = getString(R.styleable.BitmovinPlayerView_source_dash)
    val smoothSource = getString(R.styleable.BitmovinPlayerView_source_smooth)
    val progressiveSource = getString(R.styleable.BitmovinPlayerView_source_progressive)
    hlsSource?.let {
        sourceConfig.addSourceItem(SourceItem(HLSSource(it)))
    }
    dashSource?.let {
        sourceConfig.addSourceItem(SourceItem(DASHSource(it)))
    }
    smoothSource?.let {
        sourceConfig.addSourceItem(SourceItem(SmoothSource(it)))
    }
    progressiveSource?.let {
        sourceConfig.addSourceItem(SourceItem(ProgressiveSource(it)))
    }
}

/**
 * Current values serve as defaults, so an absent attribute leaves that flag unchanged.
 */
private fun TypedArray.applyPlayback(playbackConfig: PlaybackConfiguration) {
    playbackConfig.isAutoplayEnabled = getBoolean(
        R.styleable.BitmovinPlayerView_playback_isAutoPlay, playbackConfig.isAutoplayEnabled)
    playbackConfig.isTimeShiftEnabled = getBoolean(
        R.styleable.BitmovinPlayerView_playback_isTimeShiftEnabled, playbackConfig.isTimeShiftEnabled)
    playbackConfig.isMuted = getBoolean(
        R.styleable.BitmovinPlayerView_playback_isMuted, playbackConfig.isMuted)
}

/**
 * Returns true when the attribute is absent.
 */
fun shouldInitializePlayer(context: Context, attrs: AttributeSet?, defStyle: Int): Boolean {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BitmovinPlayerView, defStyle, 0)
    return try {
        typedArray.getBoolean(R.styleable.BitmovinPlayerView_initialize_player, true)
    } finally {
        typedArray.recycle()
    }
}
