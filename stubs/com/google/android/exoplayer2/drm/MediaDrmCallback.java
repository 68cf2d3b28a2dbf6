// Stand-in for the media engine's DRM licence callback (stubs/, see README).
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** Answers the key requests of a DRM session, for example by asking a licence server. */
public interface MediaDrmCallback {
    /** Returns the key response for the request of the scheme uuid. */
    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
