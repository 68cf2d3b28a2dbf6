package com.bitmovin.player.vr.orientation

import android.view.MotionEvent
import com.bitmovin.player.config.vr.Vector3

/**
 * Turns drags on a view into turns of the viewing direction while enabled: a drag to the right
 * turns the view to the left, a drag down turns it up.
 */
class TouchOrientationProvider : OrientationProvider {
    override var listener: ((Vector3) -> Unit)? = null

    override var isEnabled: Boolean = false
        private set

    private var lastX = 0f
    private var lastY = 0f

    override fun enable() {
        isEnabled = true
    }

    override fun disable() {
        isEnabled = false
    }

    /**
     * Returns true when the event was part of a drag it handled.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> Unit
            MotionEvent.ACTION_MOVE -> listener?.invoke(
                Vector3(-(event.x - lastX) * DEGREES_PER_PIXEL, (event.y - lastY) * DEGREES_PER_PIXEL, 0.0),
            )
            else -> return false
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    private companion object {
        const val DEGREES_PER_PIXEL = 0.1
    }
}
