package com.bitmovin.player.api.advertising

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One ad: its type and the URL of its media.
 */
@Parcelize
data class AdSource(val type: AdSourceType, val tag: String) : AdConfig, Parcelable
