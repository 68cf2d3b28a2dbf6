// Stand-in for the media engine's subtitle decoding error (stubs/, see README).
package com.google.android.exoplayer2.text;

public final class SubtitleDecoderException extends Exception {
    public SubtitleDecoderException(String message) {
        super(message);
    }
}
