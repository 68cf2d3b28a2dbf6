// Stand-in for the media engine's MIME type constants (stubs/, see README).
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_MPD = "application/dash+xml";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String APPLICATION_SS = "application/vnd.ms-sstr+xml";
    public static final String VIDEO_MP4 = "video/mp4";
    public static final String TEXT_VTT = "text/vtt";

    private MimeTypes() {}
}
