// Stand-in for the Cast framework's Cast API holder (stubs/, see README).
package com.google.android.gms.cast;

/** The Cast API's nested types. */
public final class Cast {
    private Cast() {
    }

    /** Receives the messages a receiver sends on a namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
