package com.bitmovin.player.api.vr;

import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.vr.orientation.OrientationProvider;

/**
 * Control of VR playback: the viewing direction, its sources (gyroscope, touch) and stereo.
 * Declared in Java, so Kotlin callers may use its getter and setter pairs as properties.
 */
public interface VrApi {
    /**
     * Turns the viewing direction by the given yaw (x), pitch (y) and roll (z) in degrees.
     */
    void moveViewingDirection(Vector3 direction);

    void setViewingDirection(ViewingDirection viewingDirection);

    ViewingDirection getViewingDirection();

    OrientationProvider getGyroscopicOrientationProvider();

    void setGyroscopicOrientationProvider(OrientationProvider provider);

    OrientationProvider getTouchOrientationProvider();

    void setTouchOrientationProvider(OrientationProvider provider);

    boolean isStereo();

    void setStereo(boolean stereo);

    void setVrRenderer(VrRenderer renderer);

    boolean isGyroscopeEnabled();

    void setGyroscopeEnabled(boolean enabled);

    boolean isTouchControlEnabled();

    void setTouchControlEnabled(boolean enabled);

    /**
     * The least time in milliseconds between two VrViewingDirectionChange events.
     */
    double getViewingDirectionChangeEventInterval();

    void setViewingDirectionChangeEventInterval(double intervalMs);

    /**
     * The least change in degrees that emits a VrViewingDirectionChange event.
     */
    double getViewingDirectionChangeThreshold();

    void setViewingDirectionChangeThreshold(double threshold);
}
