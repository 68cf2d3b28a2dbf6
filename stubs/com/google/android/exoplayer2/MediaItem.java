// Stand-in for the media engine's media item (stubs/, see README).
package com.google.android.exoplayer2;

import android.net.Uri;

/** What to play: a URI and, where known, its MIME type (MimeTypes.APPLICATION_*). */
public final class MediaItem {
    public final Uri uri;
    public final String mimeType;

    private MediaItem(Builder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private Uri uri;
        private String mimeType;

        public Builder setUri(String uri) { this.uri = Uri.parse(uri); return this; }
        public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }

        public MediaItem build() {
            return new MediaItem(this);
        }
    }
}
