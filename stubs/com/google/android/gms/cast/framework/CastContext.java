// Stand-in for the Cast framework's context (stubs/, see README).
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's cast entry point, one per application: the devices found on the network, the
 * session manager and the cast state derived from both.
 */
public class CastContext {
    private static CastContext sharedInstance;

    private final Context applicationContext;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private final List<CastDevice> devices = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext) {
            sharedInstance = new CastContext(applicationContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /** The routes to the devices found, for the device dialog. */
    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector(devices, sessionManager);
    }

    /** Discovery finds a device on the network. */
    public void addDevice(CastDevice device) {
        devices.add(device);
        updateCastState();
    }

    void updateCastState() {
        int state;
        if (sessionManager.getCurrentCastSession() != null) {
            state = CastState.CONNECTED;
        } else {
            state = devices.isEmpty() ? CastState.NO_DEVICES_AVAILABLE : CastState.NOT_CONNECTED;
        }
        if (state == castState) {
            return;
        }
        castState = state;
        for (CastStateListener listener : castStateListeners) {
            listener.onCastStateChanged(state);
        }
    }
}
