package com.bitmovin.player.api.vr

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The layout of VR content in the video frame.
 */
@Parcelize
enum class VrContentType : Parcelable {
    /**
     * Not VR content.
     */
    None,

    /**
     * One 360° picture per frame.
     */
    Single,

    /**
     * Two pictures, one for each eye, on top of each other.
     */
    TopAndBottom,

    /**
     * Two pictures, one for each eye, side by side.
     */
    SideBySide,
}
