// Stand-in for the media engine's WebVTT decoder (stubs/, see README).
package com.google.android.exoplayer2.text.webvtt;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the cues of a WebVTT file: their start, end and text lines; NOTE, STYLE and REGION blocks are skipped. */
public final class WebvttDecoder {
    /**
     * Only the two timestamps are taken. Cue settings after them (line, position, align) are
     * ignored and the text keeps its markup, whereas the engine applies both.
     */
    private static final Pattern TIMING = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)");

    public List<WebvttCueInfo> decode(byte[] data, int length) throws SubtitleDecoderException {
        ParsableByteArray input = new ParsableByteArray();
        input.reset(Arrays.copyOf(data, length));
        String header = input.readLine();
        if (header == null || !header.replace("\uFEFF", "").startsWith("WEBVTT")) {
            throw new SubtitleDecoderException("Missing WEBVTT header");
        }
        List<WebvttCueInfo> cues = new ArrayList<>();
        for (String line; (line = input.readLine()) != null; ) {
            Matcher timing = TIMING.matcher(line.trim());
            if (!timing.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (String textLine; (textLine = input.readLine()) != null && !textLine.trim().isEmpty(); ) {
                text.append(text.length() == 0 ? "" : "\n").append(textLine);
            }
            long startTimeUs = parseTimestampUs(timing.group(1));
            long endTimeUs = parseTimestampUs(timing.group(2));
            cues.add(new WebvttCueInfo(new Cue(text.toString(), startTimeUs, endTimeUs), startTimeUs, endTimeUs));
        }
        return cues;
    }

    /** [hh:]mm:ss.ttt in µs. */
    public static long parseTimestampUs(String timestamp) throws SubtitleDecoderException {
        try {
            String[] parts = timestamp.split(":");
            long value = 0;
            for (int i = 0; i < parts.length - 1; i++) {
                value = value * 60 + Long.parseLong(parts[i]);
            }
            return (long) ((value * 60 + Double.parseDouble(parts[parts.length - 1])) * 1_000_000);
        } catch (NumberFormatException e) {
            throw new SubtitleDecoderException("Bad timestamp " + timestamp);
        }
    }
}
