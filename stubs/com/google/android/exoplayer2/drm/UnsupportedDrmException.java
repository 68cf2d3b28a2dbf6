// Stand-in for the media engine's DRM exception (stubs/, see README).
package com.google.android.exoplayer2.drm;

/** Thrown when a DRM scheme is not supported. */
public final class UnsupportedDrmException extends Exception {
    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
