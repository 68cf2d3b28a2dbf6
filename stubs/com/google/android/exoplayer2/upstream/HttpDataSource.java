// Stand-in for the media engine's HTTP data source type (stubs/, see README).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;
import java.util.Map;

/** Fetches the bytes behind a URI. */
public interface HttpDataSource {
    /**
     * Sends a request with the given method, headers and body (both may be null) and returns the
     * response body.
     */
    byte[] execute(String method, Uri uri, Map<String, String> headers, byte[] body) throws IOException;

    /** A response whose status is not 2xx. */
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, String message) {
            super("Response code: " + responseCode + " " + message);
            this.responseCode = responseCode;
        }
    }
}
