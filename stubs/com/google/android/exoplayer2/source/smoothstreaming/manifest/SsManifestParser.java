// Stand-in for the media engine's Smooth Streaming manifest parser (stubs/, see README).
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

/** Reads the Duration, TimeScale and IsLive attributes of SmoothStreamingMedia. */
public final class SsManifestParser implements ParsingLoadable.Parser<SsManifest> {
    @Override
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            throw new ParserException("Malformed Smooth Streaming manifest", e);
        }
        if (!"SmoothStreamingMedia".equals(root.getTagName())) {
            throw new ParserException("Not a Smooth Streaming manifest: " + root.getTagName(), null);
        }
        // Only the root's attributes are read. The engine's parser also reads the StreamIndex,
        // QualityLevel and Protection elements into its manifest.
        String scale = root.getAttribute("TimeScale");
        long timescale = scale.isEmpty() ? 10_000_000L : Long.parseLong(scale);
        String duration = root.getAttribute("Duration");
        boolean live = "TRUE".equalsIgnoreCase(root.getAttribute("IsLive"));
        long durationUs = duration.isEmpty() || live ? C.TIME_UNSET : Long.parseLong(duration) * 1_000_000L / timescale;
        return new SsManifest(durationUs, live);
    }
}
