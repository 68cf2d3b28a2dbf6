/*
 * Deserializes a cast event message into a CastEventCallback that pairs the event name with its
 * typed event data. The registry maps the name to an event class, and Gson's context then
 * deserializes the "data" member into that class. Structural problems raise JsonParseException,
 * while an explicit null event yields no callback.
 */
package com.bitmovin.player.json;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.cast.data.callback.CastEventCallback;
import com.bitmovin.player.cast.data.callback.CastEventRegistry;
import com.bitmovin.player.cast.data.callback.CastEventType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CastEventCallbackAdapter implements JsonDeserializer<CastEventCallback> {
    @Override
    public CastEventCallback<BitmovinPlayerEvent> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject rawEvent = jsonElement.getAsJsonObject();
        if (!rawEvent.has("event")) {
            throw new JsonParseException("Could not find event");
        }

        // This check runs before the data check, so {"event": null} returns null even if "data" is
        // absent.
        if (rawEvent.get("event").isJsonNull()) {
            return null;
        }

        String eventName = rawEvent.get("event").getAsString();

        CastEventType eventType = CastEventRegistry.eventTypes.get(eventName);
        if (eventType == null) {
            throw new JsonParseException("Unsupported event callback");
        }

        if (!rawEvent.has("data")) {
            throw new JsonParseException("Could not find data");
        }

        // The event class comes from the registry entry, so the payload's shape must match the
        // class registered for that name.
        BitmovinPlayerEvent event = context.deserialize(rawEvent.get("data"), eventType.getEventClass());

        return new CastEventCallback<>(eventName, event);
    }
}
