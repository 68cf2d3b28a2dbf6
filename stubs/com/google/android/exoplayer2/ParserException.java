// Stand-in for the media engine's parsing error (stubs/, see README).
package com.google.android.exoplayer2;

import java.io.IOException;

/** Media or a manifest that cannot be read. */
public class ParserException extends IOException {
    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
