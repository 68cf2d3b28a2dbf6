// Stand-in for the media engine's subtitle cue (stubs/, see README).
package com.google.android.exoplayer2.text;

/**
 * The text of a cue, as written in the subtitle file (markup kept), and the times in µs it shows
 * from and until, which the engine's subtitle knows for each cue it hands over.
 */
public final class Cue {
    public final CharSequence text;
    public final long startTimeUs;
    public final long endTimeUs;

    public Cue(CharSequence text, long startTimeUs, long endTimeUs) {
        this.text = text;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
