/*
 * Converts a ContentTask to and from Gson JSON as an object with two string properties,
 * destination and source, each holding the Uri's string form. Reading parses both strings back
 * with Uri.parse and builds the task with a null first constructor argument, so only these two
 * Uris survive the round trip.
 */
package com.bitmovin.player.json;

import android.net.Uri;

import com.bitmovin.player.offline.task.ContentTask;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ContentTaskAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return deserializeContentTask(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // Any src that is not a ContentTask fails here with a ClassCastException.
        return serializeContentTask((ContentTask) src, typeOfSrc, context);
    }

    public ContentTask deserializeContentTask(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();
        // A missing property makes get return null and this call throw; a non-object element
        // already fails at getAsJsonObject.
        Uri destinationUri = Uri.parse(jsonObject.get("destination").getAsString());
        Uri sourceUri = Uri.parse(jsonObject.get("source").getAsString());

        return new ContentTask(null, destinationUri, sourceUri);
    }

    public JsonElement serializeContentTask(ContentTask src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("destination", src.getDestination().toString());
        json.addProperty("source", src.getSource().toString());

        return json;
    }
}
