// Stand-in for the media engine's media cache type (stubs/, see README).
package com.google.android.exoplayer2.upstream.cache;

/** A cache of media data that a player may be given. */
public interface Cache {
}
