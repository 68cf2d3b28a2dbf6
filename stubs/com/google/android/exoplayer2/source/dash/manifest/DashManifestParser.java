// Stand-in for the media engine's MPD parser (stubs/, see README).
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Base64;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads an MPD: durations, periods, adaptation sets, representations, ContentProtection, EventStreams. */
public final class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    private static final Pattern DURATION = Pattern.compile(
        "^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    /**
     * The whole MPD is read into a DOM, and SegmentTemplate, SegmentList, SegmentBase, Role and
     * UTCTiming are never read, while the library's parser turns them into segment indexes and
     * descriptors.
     */
    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Element mpd;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            mpd = factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            throw new ParserException("Malformed MPD", e);
        }
        if (!"MPD".equals(mpd.getLocalName())) {
            throw new ParserException("Not an MPD: " + mpd.getLocalName(), null);
        }
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        long durationMs = parseDurationMs(mpd.getAttribute("mediaPresentationDuration"));
        long depthMs = parseDurationMs(mpd.getAttribute("timeShiftBufferDepth"));
        String start = mpd.getAttribute("availabilityStartTime");
        long availabilityStartTimeMs = start.isEmpty() ? C.TIME_UNSET : Instant.parse(start).toEpochMilli();
        String baseUrl = resolve(uri.toString(), childText(mpd, "BaseURL"));
        List<DashManifest.Period> periods = new ArrayList<>();
        for (Element period : children(mpd, "Period")) {
            periods.add(parsePeriod(period, resolve(baseUrl, childText(period, "BaseURL"))));
        }
        return new DashManifest(availabilityStartTimeMs, durationMs, dynamic, depthMs, periods);
    }

    private static DashManifest.Period parsePeriod(Element period, String baseUrl) {
        long startMs = parseDurationMs(period.getAttribute("start"));
        List<DashManifest.AdaptationSet> sets = new ArrayList<>();
        for (Element set : children(period, "AdaptationSet")) {
            String setBase = resolve(baseUrl, childText(set, "BaseURL"));
            DrmInitData drm = parseContentProtections(set);
            List<DashManifest.Representation> representations = new ArrayList<>();
            int type = C.TRACK_TYPE_UNKNOWN;
            for (Element representation : children(set, "Representation")) {
                String mimeType = attr(representation, set, "mimeType");
                String codecs = attr(representation, set, "codecs");
                type = trackType(set.getAttribute("contentType"), mimeType, codecs);
                DrmInitData representationDrm = parseContentProtections(representation);
                Format format = new Format.Builder()
                    .setId(representation.getAttribute("id"))
                    .setLabel(childText(set, "Label"))
                    .setLanguage(emptyToNull(set.getAttribute("lang")))
                    .setSampleMimeType(mimeType)
                    .setCodecs(codecs)
                    .setAverageBitrate(parseInt(representation.getAttribute("bandwidth")))
                    .setWidth(parseInt(attr(representation, set, "width")))
                    .setHeight(parseInt(attr(representation, set, "height")))
                    .setFrameRate(parseFrameRate(attr(representation, set, "frameRate")))
                    .setDrmInitData(representationDrm != null ? representationDrm : drm)
                    .build();
                representations.add(new DashManifest.Representation(
                    format, resolve(setBase, childText(representation, "BaseURL"))));
            }
            if (representations.isEmpty()) {
                type = trackType(set.getAttribute("contentType"), set.getAttribute("mimeType"), set.getAttribute("codecs"));
            }
            sets.add(new DashManifest.AdaptationSet(emptyToNull(set.getAttribute("id")), type, representations, drm));
        }
        List<DashManifest.EventStream> streams = new ArrayList<>();
        for (Element stream : children(period, "EventStream")) {
            streams.add(parseEventStream(stream));
        }
        // A Period without a start attribute begins at 0 here. The library's parser instead starts
        // it where the previous period's duration ends.
        return new DashManifest.Period(emptyToNull(period.getAttribute("id")), startMs == C.TIME_UNSET ? 0 : startMs, sets, streams);
    }

    private static DashManifest.EventStream parseEventStream(Element stream) {
        String scheme = stream.getAttribute("schemeIdUri");
        String value = stream.getAttribute("value");
        long timescale = parseLong(stream.getAttribute("timescale"), 1);
        List<Element> events = children(stream, "Event");
        EventMessage[] messages = new EventMessage[events.size()];
        long[] timesUs = new long[events.size()];
        for (int i = 0; i < events.size(); i++) {
            Element event = events.get(i);
            long duration = parseLong(event.getAttribute("duration"), C.TIME_UNSET);
            String data = event.hasAttribute("messageData") ? event.getAttribute("messageData") : event.getTextContent();
            messages[i] = new EventMessage(scheme, value,
                duration == C.TIME_UNSET ? C.TIME_UNSET : duration * 1000 / timescale,
                parseLong(event.getAttribute("id"), 0), data.trim().getBytes(StandardCharsets.UTF_8));
            timesUs[i] = parseLong(event.getAttribute("presentationTime"), 0) * 1_000_000 / timescale;
        }
        return new DashManifest.EventStream(scheme, value, timescale, messages, timesUs);
    }

    /** The ContentProtection elements with a urn:uuid scheme and their cenc:pssh boxes. */
    private static DrmInitData parseContentProtections(Element parent) {
        List<DrmInitData.SchemeData> schemes = new ArrayList<>();
        for (Element protection : children(parent, "ContentProtection")) {
            // Only urn:uuid schemes are kept, each with its pssh box. The library's parser also
            // reads the default_KID of the mp4protection element and a PlayReady mspr:pro box.
            String scheme = protection.getAttribute("schemeIdUri").toLowerCase();
            if (!scheme.startsWith("urn:uuid:")) {
                continue;
            }
            String pssh = childText(protection, "pssh");
            schemes.add(new DrmInitData.SchemeData(UUID.fromString(scheme.substring(9)), "video/mp4",
                pssh == null ? null : Base64.decode(pssh.trim(), Base64.DEFAULT)));
        }
        return schemes.isEmpty() ? null : new DrmInitData(schemes);
    }

    private static int trackType(String contentType, String mimeType, String codecs) {
        String type = !contentType.isEmpty() ? contentType : mimeType == null ? "" : mimeType;
        if (type.startsWith("video")) return C.TRACK_TYPE_VIDEO;
        if (type.startsWith("audio")) return C.TRACK_TYPE_AUDIO;
        if (type.startsWith("text") || type.startsWith("application/ttml") || type.startsWith("application/x-subrip")
            || (codecs != null && (codecs.startsWith("stpp") || codecs.startsWith("wvtt")))) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** An ISO 8601 duration such as PT1M30.5S in ms, or C.TIME_UNSET for none. */
    public static long parseDurationMs(String value) {
        Matcher m = value == null ? null : DURATION.matcher(value.trim());
        if (m == null || value.trim().isEmpty() || !m.matches()) {
            return C.TIME_UNSET;
        }
        // Years count as 365 days and months as 30 here, so P1Y gives 31536000000 ms. The
        // library's duration parser uses average lengths instead, giving 31556908000 ms for the
        // same value.
        double seconds = group(m, 2) * 365 * 86400 + group(m, 3) * 30 * 86400 + group(m, 4) * 86400
            + group(m, 5) * 3600 + group(m, 6) * 60 + group(m, 7);
        return (long) ((m.group(1) != null ? -seconds : seconds) * 1000);
    }

    private static double group(Matcher m, int index) {
        return m.group(index) == null ? 0 : Double.parseDouble(m.group(index));
    }

    private static String attr(Element element, Element parent, String name) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? emptyToNull(parent.getAttribute(name)) : value;
    }

    private static float parseFrameRate(String value) {
        if (value == null) return Format.NO_VALUE;
        String[] parts = value.split("/");
        return parts.length == 2 ? Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]) : Float.parseFloat(value);
    }

    private static int parseInt(String value) {
        return value == null || value.isEmpty() ? Format.NO_VALUE : Integer.parseInt(value);
    }

    private static long parseLong(String value, long fallback) {
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static String resolve(String base, String reference) {
        return reference == null ? base : java.net.URI.create(base).resolve(reference.trim()).toString();
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String childText(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0).getTextContent();
    }
}
