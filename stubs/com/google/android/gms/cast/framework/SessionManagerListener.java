// Stand-in for the Cast framework's session listener (stubs/, see README).
package com.google.android.gms.cast.framework;

/** Told when a session starts and ends. */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
