// Stand-in for the Cast framework's cast state listener (stubs/, see README).
package com.google.android.gms.cast.framework;

/** Told each change of the CastState. */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
