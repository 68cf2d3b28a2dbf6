// Stand-in for the media engine's Smooth Streaming manifest model (stubs/, see README).
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

/** What a Smooth Streaming manifest says about the whole stream. */
public final class SsManifest {
    /** C.TIME_UNSET when not given (as for a live stream). */
    public final long durationUs;
    public final boolean isLive;

    public SsManifest(long durationUs, boolean isLive) {
        this.durationUs = durationUs;
        this.isLive = isLive;
    }
}
