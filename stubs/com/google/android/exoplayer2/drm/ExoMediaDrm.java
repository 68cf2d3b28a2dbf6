// Stand-in for the media engine's DRM device interface (stubs/, see README): only its key request.
package com.google.android.exoplayer2.drm;

/** The device's DRM. The stand-in has no device DRM; the engine forms the request itself. */
public interface ExoMediaDrm {
    /** A key request: the message for the licence server. */
    final class KeyRequest {
        private final byte[] data;

        public KeyRequest(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }
}
