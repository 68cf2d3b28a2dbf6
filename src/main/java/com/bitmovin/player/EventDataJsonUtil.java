/*
 * Turns forwarded event data into an org.json JSONObject by serializing it to a string with the
 * shared JsonConverter and parsing that string again. Any failure, including checked parse
 * exceptions, reaches the caller unchanged rather than wrapped.
 */
package com.bitmovin.player;

import com.bitmovin.player.cast.data.EventForwardingData;
import com.bitmovin.player.json.JsonConverter;

import org.json.JSONObject;

public final class EventDataJsonUtil {
    public static final JSONObject toJsonObject(EventForwardingData eventData) {
        return toJsonObjectOrThrow(eventData);
    }

    private static final JSONObject toJsonObjectOrThrow(EventForwardingData eventData) {
        try {
            return new JSONObject(JsonConverter.getInstance().toJson(eventData));
        } catch (Throwable throwable) {
            // The helper always throws, so this throw is never reached at runtime; it only tells
            // the compiler that the method ends here.
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows the given throwable without requiring it to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
