/*
 * Copies a view's BitmovinPlayerView XML attributes into a PlayerConfig, and separately tells
 * whether the view should create its player. Both public functions recycle their TypedArray in a
 * finally block, so it is released even when a read throws. Attributes missing from the XML leave
 * the config as it was.
 */
package com.bitmovin.player.util

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.bitmovin.player.R
import com.bitmovin.player.api.PlaybackConfig
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.ui.StyleConfig

fun applyConfiguration(context: Context, attrs: AttributeSet?, defStyle: Int, playerConfiguration: PlayerConfig) {
    // The trailing 0 means no default style resource, only the defStyle attribute.
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BitmovinPlayerView, defStyle, 0)
    try {
        playerConfiguration.playbackConfig.let {
            typedArray.applyPlayback(it)
        }
        playerConfiguration.styleConfig.let {
            typedArray.applyStyle(it)
        }
    } finally {
        typedArray.recycle()
    }
}

private fun TypedArray.applyStyle(styleConfiguration: StyleConfig) {
    val playerUiCss = getString(R.styleable.BitmovinPlayerView_style_playerUiCss)
    val playerUiJs = getString(R.styleable.BitmovinPlayerView_style_playerUiJs)
    val supplementalPlayerUiCss = getString(R.styleable.BitmovinPlayerView_style_supplementalPlayerUiCss)
    // Style strings are assigned only when present, so defaults survive an absent attribute.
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

private fun TypedArray.applyPlayback(playbackConfig: PlaybackConfig) {
    // Passing the current value as the default keeps, e.g., isMuted = true when the XML omits
    // playback_isMuted.
    playbackConfig.isAutoplayEnabled = getBoolean(
        R.styleable.BitmovinPlayerView_playback_isAutoPlay, playbackConfig.isAutoplayEnabled)
    playbackConfig.isTimeShiftEnabled = getBoolean(
        R.styleable.BitmovinPlayerView_playback_isTimeShiftEnabled, playbackConfig.isTimeShiftEnabled)
    playbackConfig.isMuted = getBoolean(
        R.styleable.BitmovinPlayerView_playback_isMuted, playbackConfig.isMuted)
}

fun shouldInitializePlayer(context: Context, attrs: AttributeSet?, defStyle: Int): Boolean {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BitmovinPlayerView, defStyle, 0)
    return try {
        // Defaults to true, so a view without initialize_player creates its player.
        typedArray.getBoolean(R.styleable.BitmovinPlayerView_initialize_player, true)
    } finally {
        typedArray.recycle()
    }
}
