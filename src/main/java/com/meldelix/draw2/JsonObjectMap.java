/*
 * Lets a JSONObject be used as a java.util.Map by reading JSONObject's own field named
 * nameValuePairs through reflection and sending most Map calls straight to it. Lookups, puts,
 * removal and size go through JSONObject's own methods instead, and both views share one backing
 * store. Both constructors bind that map only after the superclass constructor has finished.
 * getList and the private helpers toList, toMap and unwrap turn nested JSONArray and JSONObject
 * values into plain lists and maps, and they turn JSONObject.NULL into null.
 */
package com.meldelix.draw2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectMap extends JSONObject implements Map<String, Object> {

    public JsonObjectMap() {
        bindNameValuePairs();
    }

    public JsonObjectMap(String json) throws JSONException {
        super(json);
        bindNameValuePairs();
    }

    /**
     * JSONObject's backing map, set by bindNameValuePairs at the end of each constructor; until
     * then it is null.
     */
    private Map<String, Object> delegate;

    @SuppressWarnings("unchecked")
    private void bindNameValuePairs() {
        try {
            // A failure to find or read the field is printed and then thrown as a
            // NullPointerException, so construction fails instead of leaving delegate null.
            Field field = getClass().getSuperclass().getDeclaredField("nameValuePairs");
            field.setAccessible(true);
            delegate = (Map<String, Object>) field.get(this);
        } catch(Exception e) {
            e.printStackTrace();
            throw new NullPointerException();
        }
    }

    // Accessors that return lists/maps of primitives/collections of primitives
    public List<Object> getList(String key) {
        JSONArray array = optJSONArray(key);
        // optJSONArray gives null for a missing key or a non-array value, so both cases return
        // null; otherwise the nested values are converted by toList.
        return array == null ? null : toList(array);
    }

    /**
     * Copies the entries into a new HashMap and converts each value through unwrap; a
     * JSONException returns null rather than a partial map.
     */
    private static Map<String, Object> toMap(JSONObject object) {
        try {
            Map<String, Object> map = new HashMap<>();
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, unwrap(object.get(key)));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new list in index order with each element unwrapped; a JSONException returns null.
     */
    private static List<Object> toList(JSONArray array) {
        try {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recursive conversion: JSONObject.NULL becomes null, objects become maps, arrays become
     * lists, and other values pass through unchanged.
     */
    private static Object unwrap(Object o) {
        if (o == JSONObject.NULL) {
            return null;
        } else if (o instanceof JSONObject) {
            return toMap((JSONObject) o);
        } else if (o instanceof JSONArray) {
            return toList((JSONArray) o);
        } else {
            return o;
        }
    }

    // Map interface delegates
    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        // Casts to String, so a key of any other type throws ClassCastException instead of
        // returning false.
        return has((String)key);
    }

    @Override
    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        // entrySet, keySet and values come straight from the backing map, so nested JSON values
        // are not converted to maps or lists.
        return delegate.entrySet();
    }

    @Override
    public Object get(Object key) {
        // opt gives null for a missing key, and it returns nested values still as JSONObject or
        // JSONArray.
        return opt((String) key);
    }

    @Override
    public Set<String> keySet() {
        return delegate.keySet();
    }

    @Override
    public JSONObject put(String key, Object value) {
        try {
            return super.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        // Writes directly into the backing map and skips the checks in JSONObject.put.
        delegate.putAll(map);
    }

    @Override
    public Object remove(Object key) {
        // The String cast makes this call JSONObject's remove(String) rather than recursing into
        // this method.
        return remove((String) key);
    }

    @Override
    public int size() {
        return length();
    }

    @Override
    public Collection<Object> values() {
        return delegate.values();
    }

    @Override
    public boolean isEmpty() {
        return length() == 0;
    }
}
