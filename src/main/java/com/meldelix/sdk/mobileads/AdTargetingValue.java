/*
 * Holds one targeting value of five possible kinds. Each constructor stores its argument in the
 * matching field and fixes mType, and the other fields keep their defaults. addToJSON and addToMap
 * switch on mType to emit that one field under the given key. A STRING_MAP value recurses into its
 * entries, building a nested JSONObject or HashMap.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTargetingValue {

    private static final String LOG_TAG = AdTargetingValue.class.getSimpleName();

    enum Type {
        STRING, STRING_LIST, DOUBLE, LONG, STRING_MAP
    }

    /**
     * Decides which single field addToJSON and addToMap read; it is final, so a value never
     * changes kind.
     */
    private final Type mType;
    private String mStringValue;
    private List<String> mStringListValue;
    private double mDoubleValue;
    private long mLongValue;
    private Map<String, AdTargetingValue> mMapValue;

    public AdTargetingValue(final String value) {
        mStringValue = value;
        mType = Type.STRING;
    }

    public AdTargetingValue(final List<String> value) {
        mStringListValue = value;
        mType = Type.STRING_LIST;
    }

    public AdTargetingValue(final double value) {
        mDoubleValue = value;
        mType = Type.DOUBLE;
    }

    public AdTargetingValue(final long value) {
        mLongValue = value;
        mType = Type.LONG;
    }

    public AdTargetingValue(final Map<String, AdTargetingValue> value) {
        mMapValue = value;
        mType = Type.STRING_MAP;
    }

    void addToJSON(final String name, final JSONObject obj) throws JSONException {
        switch (mType) {
            case STRING:
                obj.put(name, mStringValue);
                break;

            case STRING_LIST:
                obj.put(name, new JSONArray(mStringListValue));
                break;

            case DOUBLE:
                obj.put(name, mDoubleValue);
                break;

            case LONG:
                obj.put(name, mLongValue);
                break;

            // A JSONException from any entry propagates out of the whole call, so
            // AdTargetingParameters drops this key entirely. A null map still writes an empty
            // object. For example, {"a": STRING "x"} is nested under name as {"a":"x"}.
            case STRING_MAP:
                JSONObject subObject = new JSONObject();
                if (mMapValue != null) {
                    for (Map.Entry<String, AdTargetingValue> entry : mMapValue.entrySet()) {
                        entry.getValue().addToJSON(entry.getKey(), subObject);
                    }
                }
                obj.put(name, subObject);
                break;
        }
    }

    void addToMap(final String key, final Map<String, Object> map) {
        switch (mType) {
            case STRING:
                map.put(key, mStringValue);
                break;

            case STRING_LIST:
                // The caller's List object itself goes into the map, so later changes to that list
                // show up there.
                map.put(key, mStringListValue);
                break;

            case DOUBLE:
                // Stored as a boxed Double; the LONG case below stores a boxed Long.
                map.put(key, mDoubleValue);
                break;

            case LONG:
                map.put(key, mLongValue);
                break;

            // Same recursion as addToJSON; a null map yields an empty HashMap under key.
            case STRING_MAP:
                HashMap<String, Object> subMap = new HashMap<String, Object>();
                if (mMapValue != null) {
                    for (Map.Entry<String, AdTargetingValue> entry : mMapValue.entrySet()) {
                        entry.getValue().addToMap(entry.getKey(), subMap);
                    }
                }
                map.put(key, subMap);
                break;

            default:
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "attempted to add targeting param of unsupported type to map: " + mType);
                }
        }
    }
}
