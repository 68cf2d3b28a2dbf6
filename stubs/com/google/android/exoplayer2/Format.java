// Stand-in for the media engine's format description (stubs/, see README).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

/** What the manifest says about one rendition: ids, bitrate, size, codecs, language. */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;
    public final String codecs;
    /**
     * Only an average bitrate can be set here, and bitrate holds it; the library's Format also has
     * a peak bitrate, which its bitrate prefers when set, and further fields such as sample rate
     * and channel count.
     */
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final DrmInitData drmInitData;

    private Format(Builder builder) {
        id = builder.id;
        label = builder.label;
        language = builder.language;
        sampleMimeType = builder.sampleMimeType;
        codecs = builder.codecs;
        bitrate = builder.bitrate;
        width = builder.width;
        height = builder.height;
        frameRate = builder.frameRate;
        drmInitData = builder.drmInitData;
    }

    public static final class Builder {
        private String id;
        private String label;
        private String language;
        private String sampleMimeType;
        private String codecs;
        private int bitrate = NO_VALUE;
        private int width = NO_VALUE;
        private int height = NO_VALUE;
        private float frameRate = NO_VALUE;
        private DrmInitData drmInitData;

        public Builder setId(String id) { this.id = id; return this; }
        public Builder setLabel(String label) { this.label = label; return this; }
        public Builder setLanguage(String language) { this.language = language; return this; }
        public Builder setSampleMimeType(String sampleMimeType) { this.sampleMimeType = sampleMimeType; return this; }
        public Builder setCodecs(String codecs) { this.codecs = codecs; return this; }
        public Builder setAverageBitrate(int bitrate) { this.bitrate = bitrate; return this; }
        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setFrameRate(float frameRate) { this.frameRate = frameRate; return this; }
        public Builder setDrmInitData(DrmInitData drmInitData) { this.drmInitData = drmInitData; return this; }

        public Format build() {
            return new Format(this);
        }
    }
}
