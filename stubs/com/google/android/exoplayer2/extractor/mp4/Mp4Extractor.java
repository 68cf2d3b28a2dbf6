// Stand-in for the media engine's MP4 extractor (stubs/, see README): reads the duration only.
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.C;
import java.nio.ByteBuffer;

public final class Mp4Extractor {
    private Mp4Extractor() {}

    /** The duration in µs from moov/mvhd, or C.TIME_UNSET when the data holds no mvhd. */
    public static long readDurationUs(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int moov = findBox(buffer, 0, data.length, "moov");
        if (moov < 0) {
            return C.TIME_UNSET;
        }
        int mvhd = findBox(buffer, moov + 8, moov + buffer.getInt(moov), "mvhd");
        if (mvhd < 0) {
            return C.TIME_UNSET;
        }
        int version = buffer.get(mvhd + 8);
        long timescale;
        long duration;
        if (version == 1) {
            timescale = buffer.getInt(mvhd + 28) & 0xFFFFFFFFL;
            duration = buffer.getLong(mvhd + 32);
        } else {
            timescale = buffer.getInt(mvhd + 20) & 0xFFFFFFFFL;
            duration = buffer.getInt(mvhd + 24) & 0xFFFFFFFFL;
        }
        return timescale == 0 ? C.TIME_UNSET : duration * 1_000_000L / timescale;
    }

    /** The offset of the first box of the given type between start and end, or -1. */
    private static int findBox(ByteBuffer buffer, int start, int end, String type) {
        int offset = start;
        while (offset + 8 <= Math.min(end, buffer.limit())) {
            long size = buffer.getInt(offset) & 0xFFFFFFFFL;
            String boxType = new String(new byte[] {buffer.get(offset + 4), buffer.get(offset + 5), buffer.get(offset + 6), buffer.get(offset + 7)});
            if (boxType.equals(type)) {
                return offset;
            }
            if (size < 8) {
                return -1;
            }
            offset += size;
        }
        return -1;
    }
}
