/*
 * Maps manifest formats and nested video, audio and text container types to MIME type strings.
 * Each constant stores its string when it is constructed and returns it from both getMimeType and
 * toString.
 */
package com.bitmovin.player.util;

public enum ManifestType {
    Json("application/json"),
    Dash("application/dash+xml"),
    Hls("application/x-mpegURL"),
    SmoothStreaming("application/vnd.ms-sstr+xml");

    private final String mimeType;

    public final String getMimeType() {
        return this.mimeType;
    }

    /**
     * Overridden so that printing or concatenating a constant gives its MIME type, for example
     * "application/dash+xml" for Dash rather than "Dash"; name() still gives the constant name.
     */
    @Override
    public String toString() {
        return this.mimeType;
    }

    ManifestType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The nested enums follow the same pattern, so for example String.valueOf(TextMimeType.WebVtt)
     * gives "text/vtt".
     */
    public static enum VideoMimeType {
        Mp4("video/mp4"),
        WebM("video/webm"),
        H263("video/3gpp");

        private final String mimeType;

        public final String getMimeType() {
            return this.mimeType;
        }

        @Override
        public String toString() {
            return this.mimeType;
        }

        private VideoMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static enum AudioMimeType {
        Mp4("audio/mp4"),
        Mpeg("audio/mpeg");

        private final String mimeType;

        public final String getMimeType() {
            return this.mimeType;
        }

        @Override
        public String toString() {
            return this.mimeType;
        }

        private AudioMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static enum TextMimeType {
        WebVtt("text/vtt");

        private final String mimeType;

        public final String getMimeType() {
            return this.mimeType;
        }

        @Override
        public String toString() {
            return this.mimeType;
        }

        private TextMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }
}
