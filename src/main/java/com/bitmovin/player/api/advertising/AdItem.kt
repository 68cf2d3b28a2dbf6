package com.bitmovin.player.api.advertising

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An ad break to schedule: where it plays and its ad sources.
 *
 * @param position "pre" before content, "post" after it, or a content time in seconds such as
 * "10" or "12.5".
 */
@Parcelize
class AdItem(val position: String, vararg val sources: AdSource) : Parcelable
