// Stand-in for the game's servers: the state they keep, in memory.
package com.meldelix.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The server's state: JSON text under string keys. The map is held in the JVM's system properties, so that
 * every class loader (each Robolectric sandbox has its own) reads and writes the same state.
 */
final class Store {

    private static final String STATE_KEY = "standin.state";

    private Store() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map() {
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get(STATE_KEY);
            if (map == null) {
                map = new TreeMap<String, String>();
                System.getProperties().put(STATE_KEY, map);
            }
            return (Map<String, String>) map;
        }
    }

    /** The lock every read-modify-write of the state holds. */
    static Object lock() {
        return map();
    }

    static void put(String key, Object value) {
        Map<String, String> map = map();
        synchronized (map) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value));
            }
        }
    }

    static Object get(String key) {
        Map<String, String> map = map();
        String text;
        synchronized (map) {
            text = map.get(key);
        }
        if (text == null) {
            return null;
        }
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject object(String key) {
        Object value = get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    static JSONArray array(String key) {
        Object value = get(key);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    static String string(String key) {
        Object value = get(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    static List<String> keys(String prefix) {
        Map<String, String> map = map();
        List<String> keys = new ArrayList<String>();
        synchronized (map) {
            for (String key : map.keySet()) {
                if (key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
        }
        Collections.sort(keys);
        return keys;
    }

    /** Appends a value to the array stored under the key. */
    static void append(String key, Object value) {
        synchronized (lock()) {
            JSONArray array = array(key);
            array.put(value);
            put(key, array);
        }
    }

    /** The next number of a counter, from 1. */
    static long next(String counter) {
        synchronized (lock()) {
            Object value = get("counter/" + counter);
            long next = (value instanceof Number ? ((Number) value).longValue() : 0) + 1;
            put("counter/" + counter, next);
            return next;
        }
    }

    /** Takes one of the failures asked for under the key ({"count", ...}): its object, or null when none is left. */
    static JSONObject takeFailure(String key) throws JSONException {
        synchronized (lock()) {
            JSONObject fail = object(key);
            if (fail == null || fail.optInt("count") <= 0) {
                return null;
            }
            int count = fail.optInt("count") - 1;
            put(key, count > 0 ? fail.put("count", count) : null);
            return fail;
        }
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void clear() {
        Map<String, String> map = map();
        synchronized (map) {
            map.clear();
        }
    }
}
