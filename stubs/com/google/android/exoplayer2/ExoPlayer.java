// Stand-in for the media engine's player (stubs/, see README).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

/** A Player that also keeps buffer targets and the live window. */
public interface ExoPlayer extends Player {
    /** The live window (how far back a live stream can be played), or C.TIME_UNSET for VOD. */
    long getLiveWindowDurationMs();

    /** How much media to keep buffered ahead of and behind the position. */
    void setBufferDurationsMs(long forwardMs, long backwardMs);

    /** The start of the media kept buffered behind the position. */
    long getBackBufferStartPosition();

    final class Builder {
        private final Context context;
        private Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        private String userAgent;

        public Builder(Context context) {
            this.context = context;
        }

        /** The looper the player runs and calls its listeners on. */
        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayerImpl(looper, userAgent);
        }
    }
}
