// Stand-in for the media engine's DRM init data (stubs/, see README).
package com.google.android.exoplayer2.drm;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The DRM schemes a manifest signals, each with its init data (a PSSH box) where given. */
public final class DrmInitData {
    public final List<SchemeData> schemeDatas;

    public DrmInitData(List<SchemeData> schemeDatas) {
        this.schemeDatas = schemeDatas;
    }

    public DrmInitData(SchemeData... schemeDatas) {
        this(Arrays.asList(schemeDatas));
    }

    /** One scheme: its UUID, the MIME type of the data and the data (null when not given). */
    public static final class SchemeData {
        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
