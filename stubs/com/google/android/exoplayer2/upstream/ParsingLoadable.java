// Stand-in for the media engine's parsing loader (stubs/, see README).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Loads a URI and parses what it holds. */
public final class ParsingLoadable {
    /** Turns the bytes of a URI into an object. */
    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private ParsingLoadable() {}

    public static <T> T load(HttpDataSource dataSource, Parser<? extends T> parser, Uri uri) throws IOException {
        byte[] bytes = dataSource.execute("GET", uri, null, null);
        return parser.parse(uri, new ByteArrayInputStream(bytes));
    }
}
