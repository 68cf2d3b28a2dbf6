// Stand-in for the media engine's HLS multivariant playlist model (stubs/, see README).
package com.google.android.exoplayer2.source.hls.playlist;

import com.google.android.exoplayer2.Format;
import java.util.List;

/** The variants (EXT-X-STREAM-INF) and renditions (EXT-X-MEDIA) of a master playlist. */
public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<Variant> variants;
    public final List<Rendition> audios;
    public final List<Rendition> subtitles;

    public HlsMasterPlaylist(String baseUri, List<String> tags, List<Variant> variants, List<Rendition> audios, List<Rendition> subtitles) {
        super(baseUri, tags);
        this.variants = variants;
        this.audios = audios;
        this.subtitles = subtitles;
    }

    public static final class Variant {
        public final String url;
        public final Format format;

        public Variant(String url, Format format) {
            this.url = url;
            this.format = format;
        }
    }

    /** An alternative rendition; url is null for one carried in the variant's own media. */
    public static final class Rendition {
        public final String url;
        public final Format format;
        public final String groupId;
        public final String name;
        public final boolean isDefault;
        public final boolean isForced;

        public Rendition(String url, Format format, String groupId, String name, boolean isDefault, boolean isForced) {
            this.url = url;
            this.format = format;
            this.groupId = groupId;
            this.name = name;
            this.isDefault = isDefault;
            this.isForced = isForced;
        }
    }
}
