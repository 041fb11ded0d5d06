/*
 * Puts JSON conversion behind one shared Gson, built once at class load by createGson with the VO
 * serializers and an adapter that passes org.json values through as the JSON they hold. The toJson
 * and fromJson methods delegate to that instance unchanged, and toMap reads an object into a
 * generic map. toJSON turns maps and collections into org.json text by going through Gson first.
 */
package com.meldelix.draw2.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedItemVO$GsonSerializer;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.shop.SMInventoryItemVO;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON conversions shared by the services and models: one Gson with the VO serializers, and
 * org.json values (JSONObject, JSONArray) written as the JSON they hold.
 */
public final class JsonHelper {

    /**
     * Captured once through an anonymous TypeToken subclass so Gson keeps the generic key and
     * value types that erasure would otherwise drop.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    /**
     * Initialized after MAP_TYPE by declaration order and shared by every static method; a Gson
     * instance may be used from several threads.
     */
    private static final Gson GSON = createGson();

    private JsonHelper() {
    }

    /**
     * Public so callers can get a fresh Gson set up the same way. One adapter instance handles
     * both org.json types, and the hierarchy registration also covers their subclasses.
     */
    public static Gson createGson() {
        OrgJsonAdapter orgJson = new OrgJsonAdapter();
        return new GsonBuilder()
                .registerTypeAdapter(SMFeedItemVO.class, new SMFeedItemVO$GsonSerializer())
                .registerTypeAdapter(SMMatchVO.class, new SMMatchVO.GsonSerializer())
                .registerTypeAdapter(SMInventoryItemVO.class, new SMInventoryItemVO.GsonSerializer())
                .registerTypeHierarchyAdapter(JSONObject.class, orgJson)
                .registerTypeHierarchyAdapter(JSONArray.class, orgJson)
                .create();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }

    /** Returns null for null or empty text; malformed JSON throws JsonSyntaxException. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /** The JSON object as a map (numbers as Double); null for null or empty text. */
    public static Map<String, Object> toMap(String json) {
        return GSON.fromJson(json, MAP_TYPE);
    }

    /** JSON text of a map or collection (for paths and request tags); other values as their text. */
    public static String toJSON(Object value) throws JSONException {
        if (value instanceof Map) {
            // Round-trips through Gson first so nested values use the registered serializers, then
            // through JSONObject; for example, a map {a=true} becomes {"a":true}.
            return new JSONObject(toJson(value)).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray(toJson(value)).toString();
        }
        return String.valueOf(value);
    }

    private static final class OrgJsonAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            // Reparses the org.json value's text into a Gson tree, since toString of these types
            // yields their JSON.
            return JsonParser.parseString(src.toString());
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                // Any element that isn't an array goes to JSONObject, so a primitive element fails
                // there and surfaces as JsonParseException.
                return json.isJsonArray() ? new JSONArray(json.toString()) : new JSONObject(json.toString());
            } catch (JSONException e) {
                throw new JsonParseException(e);
            }
        }
    }
}
