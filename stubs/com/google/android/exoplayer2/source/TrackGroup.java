// Stand-in for the media engine's track group (stubs/, see README).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/**
 * Tracks of one type (C.TRACK_TYPE_*) that carry the same content in different formats: the
 * representations of a DASH adaptation set, the variants of an HLS master playlist, one rendition.
 */
public final class TrackGroup {
    public final String id;
    public final int type;
    public final int length;
    private final Format[] formats;

    public TrackGroup(String id, int type, Format... formats) {
        this.id = id;
        this.type = type;
        this.formats = formats;
        length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
