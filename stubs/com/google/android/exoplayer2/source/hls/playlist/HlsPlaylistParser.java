// Stand-in for the media engine's HLS playlist parser (stubs/, see README).
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;
import android.util.Base64;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.ParsableByteArray;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads a master playlist (variants, EXT-X-MEDIA) or a media playlist (segments, keys, date ranges). */
public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = inputStream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        ParsableByteArray input = new ParsableByteArray();
        input.reset(bytes.toByteArray());
        String first = input.readLine();
        if (first == null || !first.trim().startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with the #EXTM3U header", null);
        }
        List<String> lines = new ArrayList<>();
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF") || line.startsWith("#EXT-X-MEDIA:")) {
                return parseMaster(uri.toString(), lines);
            }
        }
        return parseMedia(uri.toString(), lines);
    }

    private static HlsMasterPlaylist parseMaster(String baseUri, List<String> lines) {
        List<String> tags = new ArrayList<>();
        List<HlsMasterPlaylist.Variant> variants = new ArrayList<>();
        List<HlsMasterPlaylist.Rendition> audios = new ArrayList<>();
        List<HlsMasterPlaylist.Rendition> subtitles = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!line.startsWith("#")) {
                continue;
            }
            tags.add(line);
            Map<String, String> attributes = attributes(line);
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.size()) {
                String url = lines.get(++i);
                String resolution = attributes.get("RESOLUTION");
                // BANDWIDTH becomes the average bitrate when AVERAGE-BANDWIDTH is missing, and no
                // peak bitrate is ever set. The engine instead takes AVERAGE-BANDWIDTH as the
                // average bitrate and BANDWIDTH as the peak bitrate, and Format.bitrate prefers
                // the peak.
                String bandwidth = attributes.containsKey("AVERAGE-BANDWIDTH") ? attributes.get("AVERAGE-BANDWIDTH") : attributes.get("BANDWIDTH");
                Format.Builder format = new Format.Builder()
                    .setId(String.valueOf(variants.size()))
                    .setCodecs(attributes.get("CODECS"))
                    .setAverageBitrate(bandwidth == null ? Format.NO_VALUE : Integer.parseInt(bandwidth));
                if (resolution != null) {
                    String[] size = resolution.split("x");
                    format.setWidth(Integer.parseInt(size[0])).setHeight(Integer.parseInt(size[1]));
                }
                if (attributes.containsKey("FRAME-RATE")) {
                    format.setFrameRate(Float.parseFloat(attributes.get("FRAME-RATE")));
                }
                variants.add(new HlsMasterPlaylist.Variant(resolve(baseUri, url), format.build()));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String groupId = attributes.get("GROUP-ID");
                String name = attributes.get("NAME");
                String url = attributes.get("URI");
                Format format = new Format.Builder()
                    .setId(groupId + ":" + name)
                    .setLabel(name)
                    .setLanguage(attributes.get("LANGUAGE"))
                    .build();
                HlsMasterPlaylist.Rendition rendition = new HlsMasterPlaylist.Rendition(
                    url == null ? null : resolve(baseUri, url), format, groupId, name,
                    "YES".equals(attributes.get("DEFAULT")), "YES".equals(attributes.get("FORCED")));
                // Only AUDIO and SUBTITLES renditions are kept. VIDEO and CLOSED-CAPTIONS
                // renditions are dropped here, whereas the engine's multivariant playlist keeps
                // lists for them too.
                if ("AUDIO".equals(attributes.get("TYPE"))) {
                    audios.add(rendition);
                } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
                    subtitles.add(rendition);
                }
            }
        }
        return new HlsMasterPlaylist(baseUri, tags, variants, audios, subtitles);
    }

    private static HlsMediaPlaylist parseMedia(String baseUri, List<String> lines) {
        List<String> tags = new ArrayList<>();
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        List<HlsMediaPlaylist.Key> keys = new ArrayList<>();
        List<DrmInitData.SchemeData> schemes = new ArrayList<>();
        List<HlsMediaPlaylist.DateRange> dateRanges = new ArrayList<>();
        String playlistType = null;
        long startTimeUs = C.TIME_UNSET;
        long targetDurationUs = 0;
        boolean hasEndTag = false;
        long segmentDurationUs = 0;
        long timeUs = 0;
        for (String line : lines) {
            if (!line.startsWith("#")) {
                segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, line), segmentDurationUs));
                timeUs += segmentDurationUs;
                segmentDurationUs = 0;
                continue;
            }
            tags.add(line);
            String value = line.contains(":") ? line.substring(line.indexOf(':') + 1) : "";
            // Only the tags below are read. The engine also applies EXT-X-MEDIA-SEQUENCE,
            // EXT-X-DISCONTINUITY, EXT-X-BYTERANGE and EXT-X-MAP, which this stub keeps only as
            // raw lines in tags.
            if (line.startsWith("#EXTINF:")) {
                segmentDurationUs = (long) (Double.parseDouble(value.split(",")[0].trim()) * 1_000_000);
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationUs = Long.parseLong(value.trim()) * 1_000_000;
            } else if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
                playlistType = value.trim();
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && startTimeUs == C.TIME_UNSET) {
                startTimeUs = parseDateMs(value.trim()) * 1000 - timeUs;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                Map<String, String> attributes = attributes(line);
                HlsMediaPlaylist.Key key = new HlsMediaPlaylist.Key(attributes.get("METHOD"), attributes.get("URI"), attributes.get("KEYFORMAT"));
                // Every EXT-X-KEY is kept whatever its METHOD, so METHOD=NONE clears nothing here,
                // unlike the engine, where it resets the encryption that applies to the segments
                // after it.
                keys.add(key);
                if (key.keyFormat != null && key.keyFormat.toLowerCase().startsWith("urn:uuid:")) {
                    schemes.add(new DrmInitData.SchemeData(UUID.fromString(key.keyFormat.substring(9)), "video/mp4", dataUriBytes(key.uri)));
                }
            } else if (line.startsWith("#EXT-X-DATERANGE:")) {
                dateRanges.add(parseDateRange(attributes(line)));
            }
        }
        return new HlsMediaPlaylist(baseUri, tags, playlistType, startTimeUs, targetDurationUs, hasEndTag, segments, keys,
            schemes.isEmpty() ? null : new DrmInitData(schemes), dateRanges);
    }

    private static HlsMediaPlaylist.DateRange parseDateRange(Map<String, String> attributes) {
        Map<String, String> client = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (entry.getKey().startsWith("X-")) {
                client.put(entry.getKey(), entry.getValue());
            }
        }
        String duration = attributes.get("DURATION");
        String planned = attributes.get("PLANNED-DURATION");
        return new HlsMediaPlaylist.DateRange(attributes.get("ID"), attributes.get("CLASS"),
            parseDateMs(attributes.get("START-DATE")),
            duration == null ? null : Double.parseDouble(duration),
            planned == null ? null : Double.parseDouble(planned),
            "YES".equals(attributes.get("END-ON-NEXT")), client);
    }

    /** The attributes of a tag line, with quotes removed. */
    public static Map<String, String> attributes(String line) {
        Map<String, String> result = new LinkedHashMap<>();
        int colon = line.indexOf(':');
        if (colon < 0) {
            return result;
        }
        Matcher matcher = ATTRIBUTE.matcher(line.substring(colon + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            result.put(matcher.group(1), value);
        }
        return result;
    }

    private static long parseDateMs(String date) {
        return date == null ? C.TIME_UNSET : OffsetDateTime.parse(date).toInstant().toEpochMilli();
    }

    /** The bytes of a base64 data: URI, or null for any other URI. */
    private static byte[] dataUriBytes(String uri) {
        if (uri == null || !uri.startsWith("data:") || !uri.contains(";base64,")) {
            return null;
        }
        return Base64.decode(uri.substring(uri.indexOf(";base64,") + 8), Base64.DEFAULT);
    }

    private static String resolve(String base, String reference) {
        return java.net.URI.create(base).resolve(reference.trim()).toString();
    }
}
