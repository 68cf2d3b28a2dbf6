// Stand-in for the media engine's subtitle cue (stubs/, see README).
package com.google.android.exoplayer2.text;

/** The text of a cue, as written in the subtitle file (markup kept). */
public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
