/*
 * Converts subtitle tracks between JSON and SubtitleTrack for Gson. Deserializing requires an id
 * key, reads optional language, label, URL, default and forced flags, and builds a list of role
 * objects. Serializing writes every key, null values included, so its output always carries the id
 * that deserialization requires.
 */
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
        boolean isDefault = false;
        boolean forced = false;
        List<MediaTrackRole> roles = new ArrayList<>();

        // A missing id key rejects the track with null, but an id present as JSON null still
        // yields a track whose id is null.
        if (object.has(idKey)) {
            JsonElement idElement = object.get(idKey);
            if (!idElement.isJsonNull()) {
                id = idElement.getAsString();
            }
        } else {
            return null;
        }

        // For this field and the ones after it, an absent key and a JSON null give the same
        // result: null for strings and false for the flags.
        if (object.has(langKey)) {
            JsonElement languageElement = object.get(langKey);
            if (!languageElement.isJsonNull()) {
                language = languageElement.getAsString();
            } else {
                language = null;
            }
        }
        if (object.has(labelKey)) {
            JsonElement labelElement = object.get(labelKey);
            if (!labelElement.isJsonNull()) {
                label = labelElement.getAsString();
            } else {
                label = null;
            }
        }
        if (object.has(urlKey)) {
            JsonElement urlElement = object.get(urlKey);
            if (!urlElement.isJsonNull()) {
                url = urlElement.getAsString();
            } else {
                url = null;
            }
        }
        if (object.has(defaultKey)) {
            JsonElement defaultElement = object.get(defaultKey);
            if (!defaultElement.isJsonNull()) {
                isDefault = defaultElement.getAsBoolean();
            } else {
                isDefault = false;
            }
        }
        if (object.has(forcedKey)) {
            JsonElement forcedElement = object.get(forcedKey);
            if (!forcedElement.isJsonNull()) {
                forced = forcedElement.getAsBoolean();
            } else {
                forced = false;
            }
        }
        // Roles that are not an array are skipped silently, which leaves the list empty, as it is
        // when the key is absent.
        if (object.has(rolesKey)) {
            JsonElement rolesElement = object.get(rolesKey);
            if (rolesElement.isJsonArray()) {
                JsonArray array = rolesElement.getAsJsonArray();
                for (JsonElement roleElement : array) {
                    // Each role must be an object with schemeIdUri. value and id are optional and
                    // become null when absent or JSON null.
                    JsonElement roleValueElement = roleElement.getAsJsonObject().get(valueKey);
                    JsonElement roleIdElement = roleElement.getAsJsonObject().get(idKey);
                    // schemeIdUri is required and is read as a primitive, unlike value and id,
                    // which tolerate absence.
                    String schemeIdUri = roleElement.getAsJsonObject().getAsJsonPrimitive(schemeIdUriKey).getAsString();
                    String roleValue = roleValueElement != null && !roleValueElement.isJsonNull() ? roleValueElement.getAsString() : null;
                    String roleId = roleIdElement != null && !roleIdElement.isJsonNull() ? roleIdElement.getAsString() : null;
                    roles.add(new MediaTrackRole(schemeIdUri, roleValue, roleId));
                }
            }
        }

        // The second constructor argument is always null, and roles is never null, though it may
        // be empty.
        return new SubtitleTrack(url, null, label, id, isDefault, language, forced, roles);
    }

    @Override
    public JsonElement serialize(SubtitleTrack track, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Gson's addProperty stores a null string as JSON null, so a null id, language, label or
        // URL is written as null. Deserialization then reads it back as null.
        object.addProperty(idKey, track.getId());
        object.addProperty(langKey, track.getLanguage());
        object.addProperty(labelKey, track.getLabel());
        object.addProperty(urlKey, track.getUrl());
        object.addProperty(defaultKey, track.isDefault());
        object.addProperty(forcedKey, track.isForced());
        final JsonArray roles = new JsonArray();
        // Each role becomes an object with all three keys. A null value or id is written as JSON
        // null, which the deserializer maps back to null.
        for (MediaTrackRole role : track.getRoles()) {
            JsonObject roleObject = new JsonObject();
            roleObject.addProperty(schemeIdUriKey, role.getSchemeIdUri());
            roleObject.addProperty(valueKey, role.getValue());
            roleObject.addProperty(idKey, role.getId());
            roles.add(roleObject);
        }
        object.add(rolesKey, roles);
        return object;
    }
}
