// Stand-in for the media engine's track group list (stubs/, see README).
package com.google.android.exoplayer2.source;

/** The groups of tracks a media offers, counted by length. */
public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
