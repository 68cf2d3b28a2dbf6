// Stand-in for the media engine's byte reader (stubs/, see README): reads lines of UTF-8 text.
package com.google.android.exoplayer2.util;

import java.nio.charset.StandardCharsets;

public final class ParsableByteArray {
    private byte[] data = new byte[0];
    private int position;

    public void reset(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    /** The next line without its terminator (\n, \r or \r\n), or null at the end of the data. */
    public String readLine() {
        if (position >= data.length) {
            return null;
        }
        int end = position;
        while (end < data.length && data[end] != '\n' && data[end] != '\r') {
            end++;
        }
        String line = new String(data, position, end - position, StandardCharsets.UTF_8);
        position = end;
        if (position < data.length && data[position] == '\r') {
            position++;
        }
        if (position < data.length && data[position] == '\n') {
            position++;
        }
        return line;
    }
}
