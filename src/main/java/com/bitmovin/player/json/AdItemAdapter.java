/*
 * Converts ad schedule items between JSON and AdItem for Gson. Deserializing reads a position, a
 * client type that chooses the source type, and a tag that may hold one or several source URLs.
 * Serializing writes the same keys back, using the tag shape that matches the number of sources.
 */
package com.bitmovin.player.json;

import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSource;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdItemAdapter implements JsonSerializer<AdItem>, JsonDeserializer<AdItem> {

    private static String offsetKey = "offset";
    private static String clientKey = "client";
    private static String tagKey = "tag";
    private static String urlKey = "url";

    private static String progressiveKey = "progressive";
    private static String[] sourceTypeNames = {"ima", "vast", "vmap"};

    @Override
    public AdItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject obj = jsonElement.getAsJsonObject();

        // A missing offset defaults to the pre-roll position "pre".
        String position = obj.has(offsetKey) ? obj.getAsJsonPrimitive(offsetKey).getAsString() : "pre";
        String clientTypeName = obj.has(clientKey) ? obj.getAsJsonPrimitive(clientKey).getAsString() : null;
        // A missing or unrecognised client makes the whole item deserialize to null instead of
        // failing.
        AdSourceType sourceType = parseSourceType(clientTypeName);
        if (sourceType == null) {
            return null;
        }

        List<AdSource> sources = new ArrayList<>();
        JsonElement srcElement = obj.get(tagKey);
        // Three tag shapes are accepted: a plain string, an array of objects, or a single object.
        // Objects must carry a url key.
        if (srcElement.isJsonPrimitive()) {
            // when it's not an array then it's a simple string value
            sources.add(new AdSource(sourceType, srcElement.getAsString()));
        } else if (srcElement.isJsonArray()) {
            // when it's an array then we have to parse the objects inside of the array
            for (JsonElement sourceElement : srcElement.getAsJsonArray()) {
                // Every array element has to be an object; each one adds one source, all of the
                // same source type.
                sources.add(parseSource(sourceElement.getAsJsonObject(), sourceType));
            }
        } else {
            // when it's an object then we also make an array with the single object inside
             sources.add(parseSource(srcElement.getAsJsonObject(), sourceType));
        }

        return new AdItem(position, sources.toArray(new AdSource[sources.size()]));
    }

    private AdSource parseSource(JsonObject sourceElement, AdSourceType type) {
        String tag = sourceElement.getAsJsonPrimitive(urlKey).getAsString();
        return new AdSource(type, tag);
    }

    private AdSourceType parseSourceType(String type) {
        if (type == null) {
            return null;
        }
        // The match ignores case, so "VAST", "vmap" and "Ima" all give IMA and "Progressive" gives
        // PROGRESSIVE.
        type = type.toLowerCase();
        for (String sourceType : sourceTypeNames) {
            if (sourceType.equals(type)) {
                return AdSourceType.IMA;
            }
        }
        if (progressiveKey.equals(type)) {
            return AdSourceType.PROGRESSIVE;
        }
        return null;
    }

    /**
     * Serializes the ad item; the client is always written as IMA.
     */
    @Override
    public JsonElement serialize(AdItem adItem, Type type, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        obj.add(clientKey, context.serialize(AdSourceType.IMA));
        obj.addProperty(offsetKey, adItem.getPosition());

        // Exactly one source is written as a bare string tag. Any other count, zero included,
        // becomes an array of {"url": tag} objects, which deserialize reads back in its array
        // branch.
        if (adItem.getSources().length == 1) {
            obj.add(tagKey, new JsonPrimitive(adItem.getSources()[0].getTag()));
        } else {
            JsonArray tags = new JsonArray();
            for (AdSource source : adItem.getSources()) {
                JsonObject sourceObj = new JsonObject();
                sourceObj.addProperty(urlKey, source.getTag());
                tags.add(sourceObj);
            }
            obj.add(tagKey, tags);
        }

        return obj;
    }
}
