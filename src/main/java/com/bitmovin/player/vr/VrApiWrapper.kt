/*
 * Implements the public VrApi by forwarding every call to a VrService, which holds the VR state:
 * viewing direction, orientation providers, stereo mode, gyroscope and touch control, and the
 * limits for viewing-direction change events. Getters read the service's properties directly, so
 * they report whatever the service currently holds. Only setVrRenderer and the two enable toggles
 * add logic of their own.
 */
package com.bitmovin.player.vr

import com.bitmovin.player.api.vr.VrApi
import com.bitmovin.player.api.vr.VrRenderer
import com.bitmovin.player.config.vr.Vector3
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.core.vr.VrService
import com.bitmovin.player.vr.orientation.OrientationProvider

class VrApiWrapper(private val vrService: VrService) : VrApi {

    override fun moveViewingDirection(direction: Vector3) {
        vrService.moveViewingDirection(direction)
    }

    override fun setViewingDirection(viewingDirection: ViewingDirection?) {
        vrService.viewingDirection = viewingDirection
    }

    override fun getViewingDirection(): ViewingDirection = vrService.viewingDirection

    override fun getGyroscopicOrientationProvider(): OrientationProvider =
        vrService.gyroscopicOrientationProvider

    override fun setGyroscopicOrientationProvider(provider: OrientationProvider?) {
        vrService.gyroscopicOrientationProvider = provider
    }

    override fun getTouchOrientationProvider(): OrientationProvider =
        vrService.touchOrientationProvider

    override fun setTouchOrientationProvider(provider: OrientationProvider?) {
        vrService.touchOrientationProvider = provider
    }

    override fun isStereo(): Boolean = vrService.isStereo

    /**
     * A null renderer is ignored, so the renderer already set on the service stays in place and
     * cannot be cleared through this method.
     */
    override fun setVrRenderer(renderer: VrRenderer?) {
        if (renderer != null) {
            vrService.vrRenderer = renderer
        }
    }

    override fun setStereo(stereo: Boolean) {
        vrService.isStereo = stereo
    }

    override fun isGyroscopeEnabled(): Boolean = vrService.isGyroscopeEnabled

    /**
     * The Boolean selects between the service's enableGyroscope and disableGyroscope calls;
     * isGyroscopeEnabled reads the service's resulting state back.
     */
    override fun setGyroscopeEnabled(enabled: Boolean) {
        if (enabled) {
            vrService.enableGyroscope()
        } else {
            vrService.disableGyroscope()
        }
    }

    override fun isTouchControlEnabled(): Boolean = vrService.isTouchControlEnabled

    /**
     * Same pattern as the gyroscope toggle, applied to touch control.
     */
    override fun setTouchControlEnabled(enabled: Boolean) {
        if (enabled) {
            vrService.enableTouchControl()
        } else {
            vrService.disableTouchControl()
        }
    }

    override fun getViewingDirectionChangeEventInterval(): Double = vrService.viewingDirectionChangeEventInterval

    /**
     * The value is passed through unchanged, with no range check applied here.
     */
    override fun setViewingDirectionChangeEventInterval(intervalMs: Double) {
        vrService.viewingDirectionChangeEventInterval = intervalMs
    }

    override fun getViewingDirectionChangeThreshold(): Double = vrService.viewingDirectionChangeThreshold

    override fun setViewingDirectionChangeThreshold(threshold: Double) {
        vrService.viewingDirectionChangeThreshold = threshold
    }
}
