// Stand-in for the Cast framework's session (stubs/, see README): a device is not rebuilt here.
package com.google.android.gms.cast.framework;

/** A session with a cast device. */
public class CastSession {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
