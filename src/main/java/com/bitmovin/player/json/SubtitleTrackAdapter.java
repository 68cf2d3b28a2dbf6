package com.bitmovin.player.json;

import com.bitmovin.player.config.track.MediaTrackRole;
import com.bitmovin.player.config.track.SubtitleTrack;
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

/**
 * Missing or JSON-null fields fall back to null for strings and false for flags. roles falls back
 * to an empty list.
 */
public class SubtitleTrackAdapter implements JsonDeserializer<SubtitleTrack>, JsonSerializer<SubtitleTrack> {
    private static String idKey = "id";
    private static String langKey = "lang";
    private static String labelKey = "label";
    private static String urlKey = "url";
    private static String defaultKey = "default";
    private static String forcedKey = "isForced";
    private static String rolesKey = "roles";
    private static String schemeIdUriKey = "schemeIdUri";
    private static String valueKey = "value";

    @Override
    public SubtitleTrack deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = element.getAsJsonObject();
        String id = null;
        String language = null;
        String label = null;
        String url = null;
        boolean default_ = false;
        boolean forced = false;
        List<MediaTrackRole> roles = new ArrayList<>();

        // Without an id key the whole track is null. An explicit null id still produces a track
        // whose id is null.
        if (object.has(idKey)) {
            JsonElement _id = object.get(idKey);
            if (!_id.isJsonNull()) {
                id = _id.getAsString();
            }
        } else {
            return null;
        }

        if (object.has(langKey)) {
            JsonElement _language = object.get(langKey);
            if (!_language.isJsonNull()) {
                language = _language.getAsString();
            } else {
                language = null;
            }
        }
        if (object.has(labelKey)) {
            JsonElement _label = object.get(labelKey);
            if (!_label.isJsonNull()) {
                label = _label.getAsString();
            } else {
                label = null;
            }
        }
        if (object.has(urlKey)) {
            JsonElement _url = object.get(urlKey);
            if (!_url.isJsonNull()) {
                url = _url.getAsString();
            } else {
                url = null;
            }
        }
        if (object.has(defaultKey)) {
            JsonElement _default = object.get(defaultKey);
            if (!_default.isJsonNull()) {
                default_ = _default.getAsBoolean();
            } else {
                default_ = false;
            }
        }
        if (object.has(forcedKey)) {
            JsonElement _forced = object.get(forcedKey);
            if (!_forced.isJsonNull()) {
                forced = _forced.getAsBoolean();
            } else {
                forced = false;
            }
        }
        // roles is read only when it is an array; any other shape leaves the list empty.
        if (object.has(rolesKey)) {
            JsonElement _roles = object.get(rolesKey);
            if (_roles.isJsonArray()) {
                JsonArray array = _roles.getAsJsonArray();
                for (JsonElement element1 : array) {
                    // Each role must be an object with schemeIdUri. value and id are optional and
                    // become null when absent or JSON null.
                    JsonElement value = element1.getAsJsonObject().get(valueKey);
                    JsonElement id2 = element1.getAsJsonObject().get(idKey);
                    String schemeIdUri = element1.getAsJsonObject().getAsJsonPrimitive(schemeIdUriKey).getAsString();
                    String value_s = value != null && !value.isJsonNull() ? value.getAsString() : null;
                    String id_s = id2 != null && !id2.isJsonNull() ? id2.getAsString() : null;
                    roles.add(new MediaTrackRole(schemeIdUri, value_s, id_s));
                }
            }
        }

        // The second argument is always null here, and serialize does not write that field, so it
        // does not round-trip.
        return new SubtitleTrack(url, null, label, id, default_, language, forced, roles);
    }

    @Override
    public JsonElement serialize(SubtitleTrack track, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // addProperty writes JSON null for null values, and deserialize maps those back to null or
        // false.
        object.addProperty(idKey, track.getId());
        object.addProperty(langKey, track.getLanguage());
        object.addProperty(labelKey, track.getLabel());
        object.addProperty(urlKey, track.getUrl());
        object.addProperty(defaultKey, track.isDefault());
        object.addProperty(forcedKey, track.isForced());
        // Always written as an array, possibly empty, to match the array check in deserialize.
        final JsonArray roles = new JsonArray();
        for (MediaTrackRole role : track.getRoles()) {
            JsonObject o = new JsonObject();
            o.addProperty(schemeIdUriKey, role.getSchemeIdUri());
            o.addProperty(valueKey, role.getValue());
            // Inside each role object, the role id uses the same "id" key as the track.
            o.addProperty(idKey, role.getId());
            roles.add(o);
        }
        object.add(rolesKey, roles);
        return object;
    }
}
