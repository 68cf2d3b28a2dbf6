package com.bitmovin.player.core.vr;

import android.os.Handler;
import android.os.SystemClock;
import com.bitmovin.player.api.event.Event;
import com.bitmovin.player.api.event.PlayerEvent;
import com.bitmovin.player.api.vr.VrConfig;
import com.bitmovin.player.api.vr.VrRenderer;
import com.bitmovin.player.api.vr.VrViewingWindowConfig;
import com.bitmovin.player.config.vr.Vector3;
import com.bitmovin.player.config.vr.ViewingDirection;
import com.bitmovin.player.core.internal.InternalEventEmitter;
import com.bitmovin.player.vr.orientation.OrientationProvider;
import kotlin.Unit;

/**
 * Keeps the VR viewing direction of a player: it starts at the source's VrConfig.startPosition,
 * turns with moveViewingDirection and the enabled orientation providers (gyroscope, touch), stays
 * inside the viewing window, goes to the renderer, and is reported as VrViewingDirectionChange
 * (at most once an interval, and only past the threshold) and VrViewingDirectionChanged (once it
 * has rested for an interval).
 */
public final class VrService {
    private final Handler handler;
    private final InternalEventEmitter<Event> eventEmitter;
    private final Runnable settle = this::settle;

    private ViewingDirection viewingDirection = new ViewingDirection(0, 0, 0);
    private VrViewingWindowConfig viewingWindow = new VrViewingWindowConfig();
    private VrRenderer vrRenderer;
    private OrientationProvider gyroscopicOrientationProvider;
    private OrientationProvider touchOrientationProvider;
    private boolean gyroscopeEnabled;
    private boolean touchControlEnabled = true;
    private boolean stereo;
    /** In milliseconds. */
    private double viewingDirectionChangeEventInterval = 250;
    /** In degrees. */
    private double viewingDirectionChangeThreshold = 5;

    private ViewingDirection lastReported = viewingDirection;
    private long lastReportedRealtimeMs = Long.MIN_VALUE / 2;
    private boolean reportedSinceRest;

    public VrService(Handler handler, InternalEventEmitter<Event> eventEmitter, OrientationProvider gyroscopicOrientationProvider) {
        this.handler = handler;
        this.eventEmitter = eventEmitter;
        setGyroscopicOrientationProvider(gyroscopicOrientationProvider);
    }

    /**
     * Takes the settings of a source that starts: its start position, stereo flag, event interval
     * (given in seconds there) and threshold, and its viewing window.
     */
    public void load(VrConfig config) {
        viewingWindow = config.getViewingWindow();
        viewingDirectionChangeEventInterval = config.getViewingDirectionChangeEventInterval() * 1000;
        viewingDirectionChangeThreshold = config.getViewingDirectionChangeThreshold();
        setStereo(config.isStereo());
        viewingDirection = limit(new ViewingDirection(config.getStartPosition(), 0, 0));
        lastReported = viewingDirection;
        render();
    }

    public ViewingDirection getViewingDirection() {
        return viewingDirection;
    }

    /**
     * Null leaves the direction as it is.
     */
    public void setViewingDirection(ViewingDirection direction) {
        if (direction == null) {
            return;
        }
        ViewingDirection limited = limit(direction);
        if (limited.equals(viewingDirection)) {
            return;
        }
        viewingDirection = limited;
        render();
        report();
    }

    public void moveViewingDirection(Vector3 direction) {
        setViewingDirection(new ViewingDirection(
            viewingDirection.getYaw() + direction.getX(),
            viewingDirection.getPitch() + direction.getY(),
            viewingDirection.getRoll() + direction.getZ()));
    }

    /**
     * A full-circle window wraps the yaw into [0, 360); a narrower one holds it at its edges, as it
     * holds the pitch.
     */
    private ViewingDirection limit(ViewingDirection direction) {
        double yaw = direction.getYaw();
        if (viewingWindow.getMaxYaw() - viewingWindow.getMinYaw() >= 360) {
            yaw = ((yaw % 360) + 360) % 360;
        } else {
            yaw = Math.max(viewingWindow.getMinYaw(), Math.min(yaw, viewingWindow.getMaxYaw()));
        }
        double pitch = Math.max(viewingWindow.getMinPitch(), Math.min(direction.getPitch(), viewingWindow.getMaxPitch()));
        return new ViewingDirection(yaw, pitch, direction.getRoll());
    }

    private void render() {
        if (vrRenderer != null) {
            vrRenderer.setViewingDirection(viewingDirection);
        }
    }

    /**
     * Reports a change once it is past the threshold and an interval has gone by since the last
     * report; a change that comes too soon is reported when the direction has rested an interval.
     */
    private void report() {
        handler.removeCallbacks(settle);
        if (SystemClock.elapsedRealtime() - lastReportedRealtimeMs >= viewingDirectionChangeEventInterval) {
            reportIfPastThreshold();
        }
        handler.postDelayed(settle, (long) Math.max(viewingDirectionChangeEventInterval, 0));
    }

    /** The direction rested for an interval: the change held back, if any, then Changed. */
    private void settle() {
        reportIfPastThreshold();
        if (reportedSinceRest) {
            reportedSinceRest = false;
            eventEmitter.emit(new PlayerEvent.VrViewingDirectionChanged());
        }
    }

    private void reportIfPastThreshold() {
        double moved = Math.max(angle(viewingDirection.getYaw(), lastReported.getYaw()),
            Math.max(Math.abs(viewingDirection.getPitch() - lastReported.getPitch()),
                Math.abs(viewingDirection.getRoll() - lastReported.getRoll())));
        if (moved >= viewingDirectionChangeThreshold) {
            lastReported = viewingDirection;
            lastReportedRealtimeMs = SystemClock.elapsedRealtime();
            reportedSinceRest = true;
            eventEmitter.emit(new PlayerEvent.VrViewingDirectionChange());
        }
    }

    private static double angle(double a, double b) {
        double difference = Math.abs(a - b) % 360;
        return Math.min(difference, 360 - difference);
    }

    public OrientationProvider getGyroscopicOrientationProvider() {
        return gyroscopicOrientationProvider;
    }

    public void setGyroscopicOrientationProvider(OrientationProvider provider) {
        gyroscopicOrientationProvider = attach(gyroscopicOrientationProvider, provider, gyroscopeEnabled);
    }

    public OrientationProvider getTouchOrientationProvider() {
        return touchOrientationProvider;
    }

    public void setTouchOrientationProvider(OrientationProvider provider) {
        touchOrientationProvider = attach(touchOrientationProvider, provider, touchControlEnabled);
    }

    /** Detaches the old provider and lets the new one turn the direction, enabled as given. */
    private OrientationProvider attach(OrientationProvider old, OrientationProvider provider, boolean enabled) {
        if (old != null && old != provider) {
            old.disable();
            old.setListener(null);
        }
        if (provider != null) {
            provider.setListener(turn -> {
                moveViewingDirection(turn);
                return Unit.INSTANCE;
            });
            enable(provider, enabled);
        }
        return provider;
    }

    private static void enable(OrientationProvider provider, boolean enabled) {
        if (provider == null) {
            return;
        }
        if (enabled) {
            provider.enable();
        } else {
            provider.disable();
        }
    }

    public boolean isGyroscopeEnabled() {
        return gyroscopeEnabled;
    }

    public void enableGyroscope() {
        gyroscopeEnabled = true;
        enable(gyroscopicOrientationProvider, true);
    }

    public void disableGyroscope() {
        gyroscopeEnabled = false;
        enable(gyroscopicOrientationProvider, false);
    }

    public boolean isTouchControlEnabled() {
        return touchControlEnabled;
    }

    public void enableTouchControl() {
        touchControlEnabled = true;
        enable(touchOrientationProvider, true);
    }

    public void disableTouchControl() {
        touchControlEnabled = false;
        enable(touchOrientationProvider, false);
    }

    public boolean isStereo() {
        return stereo;
    }

    public void setStereo(boolean stereo) {
        if (this.stereo == stereo) {
            return;
        }
        this.stereo = stereo;
        eventEmitter.emit(new PlayerEvent.VrStereoChanged(stereo));
    }

    public VrRenderer getVrRenderer() {
        return vrRenderer;
    }

    public void setVrRenderer(VrRenderer vrRenderer) {
        this.vrRenderer = vrRenderer;
        render();
    }

    public double getViewingDirectionChangeEventInterval() {
        return viewingDirectionChangeEventInterval;
    }

    public void setViewingDirectionChangeEventInterval(double intervalMs) {
        viewingDirectionChangeEventInterval = intervalMs;
    }

    public double getViewingDirectionChangeThreshold() {
        return viewingDirectionChangeThreshold;
    }

    public void setViewingDirectionChangeThreshold(double threshold) {
        viewingDirectionChangeThreshold = threshold;
    }
}
