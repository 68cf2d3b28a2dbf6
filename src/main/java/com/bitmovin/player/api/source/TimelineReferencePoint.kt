package com.bitmovin.player.api.source

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Defines the reference point of the timeline from which the time is measured.
 */
@Parcelize
enum class TimelineReferencePoint : Parcelable {
    /**
     * Use the beginning of the timeline
     */
    Start,

    /**
     * Use the end of the timeline
     */
    End;
}
