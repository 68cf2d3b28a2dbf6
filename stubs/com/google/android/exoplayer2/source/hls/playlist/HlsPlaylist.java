// Stand-in for the media engine's HLS playlist model (stubs/, see README).
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

/** A multivariant (master) or media playlist, with all its tag lines. */
public abstract class HlsPlaylist {
    public final String baseUri;
    public final List<String> tags;

    protected HlsPlaylist(String baseUri, List<String> tags) {
        this.baseUri = baseUri;
        this.tags = tags;
    }
}
