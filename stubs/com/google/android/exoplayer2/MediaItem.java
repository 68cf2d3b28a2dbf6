// Stand-in for the media engine's media item (stubs/, see README).
package com.google.android.exoplayer2;

import android.net.Uri;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * What to play: a URI and, where known, its MIME type (MimeTypes.APPLICATION_*), with the
 * subtitle files side-loaded next to it.
 */
public final class MediaItem {
    public final Uri uri;
    public final String mimeType;
    /** How to get keys for protected media, or null. */
    public final DrmConfiguration drmConfiguration;
    public final List<SubtitleConfiguration> subtitleConfigurations;

    private MediaItem(Builder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
        drmConfiguration = builder.drmConfiguration;
        subtitleConfigurations = builder.subtitleConfigurations;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private Uri uri;
        private String mimeType;
        private DrmConfiguration drmConfiguration;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();

        public Builder setUri(String uri) { this.uri = Uri.parse(uri); return this; }
        public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }
        public Builder setDrmConfiguration(DrmConfiguration drmConfiguration) { this.drmConfiguration = drmConfiguration; return this; }
        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            this.subtitleConfigurations = subtitleConfigurations;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }

    /**
     * The DRM scheme of an item and the callback that answers its key requests. (The real engine
     * gets the callback through its DRM session manager; here the item carries it.)
     */
    public static final class DrmConfiguration {
        public final UUID scheme;
        public final MediaDrmCallback mediaDrmCallback;

        private DrmConfiguration(Builder builder) {
            scheme = builder.scheme;
            mediaDrmCallback = builder.mediaDrmCallback;
        }

        public static final class Builder {
            private final UUID scheme;
            private MediaDrmCallback mediaDrmCallback;

            public Builder(UUID scheme) {
                this.scheme = scheme;
            }

            public Builder setMediaDrmCallback(MediaDrmCallback mediaDrmCallback) { this.mediaDrmCallback = mediaDrmCallback; return this; }

            public DrmConfiguration build() {
                return new DrmConfiguration(this);
            }
        }
    }

    /** A side-loaded subtitle file: its URI, MIME type (MimeTypes.TEXT_VTT is read) and the id of its track. */
    public static final class SubtitleConfiguration {
        public final Uri uri;
        public final String mimeType;
        public final String id;

        private SubtitleConfiguration(Builder builder) {
            uri = builder.uri;
            mimeType = builder.mimeType;
            id = builder.id;
        }

        public static final class Builder {
            private final Uri uri;
            private String mimeType;
            private String id;

            public Builder(Uri uri) { this.uri = uri; }
            public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }
            public Builder setId(String id) { this.id = id; return this; }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(this);
            }
        }
    }
}
