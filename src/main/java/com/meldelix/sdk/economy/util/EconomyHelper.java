/*
 * Turns a field of a server JSON object into a JSONObject whether the server nested it directly or
 * sent it as a string of JSON, so the model classes handle one shape only.
 */
package com.meldelix.sdk.economy.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing helpers shared by the model classes.
 */
public final class EconomyHelper {

    private EconomyHelper() {
    }

    /**
     * Reads a metadata field that the server sends either as an object or as a JSON string.
     * Returns null when it is missing, null or not JSON.
     */
    public static JSONObject parseJsonMetaData(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // Any other value type, such as a JSONArray or a number, matches neither branch and gives
        // null; an empty string is not parsed at all.
        if (value instanceof String && ((String) value).length() > 0) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                EconomyLog.w("EconomyHelper", "Could not parse " + key + ": " + value);
            }
        }
        return null;
    }
}
