/*
 * Keeps targeting key/value pairs in a HashMap and writes them into either a plain Map or a
 * JSONObject. The output for each value's type is left to AdTargetingValue.
 */
package com.meldelix.sdk.mobileads;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// Handles internal storage and use of targeting parameters
public class AdTargetingParameters {

    private final Map<String, AdTargetingValue> mParameters;

    AdTargetingParameters() {
        mParameters = new HashMap<String, AdTargetingValue>();
    }

    /**
     * Returns this same object when parameters is null. Otherwise it returns a new object filled
     * with this object's entries and then the argument's, so the argument wins on a shared key:
     * {age:30} merged with {age:31, g:"m"} gives {age:31, g:"m"}.
     */
    AdTargetingParameters merge(final AdTargetingParameters parameters) {
        AdTargetingParameters mergedParameters = this;

        if (parameters != null) {
            mergedParameters = new AdTargetingParameters();
            mergedParameters.mParameters.putAll(mParameters);
            mergedParameters.mParameters.putAll(parameters.mParameters);
        }

        return mergedParameters;
    }

    void add(final String key, final AdTargetingValue value) {
        mParameters.put(key, value);
    }

    void remove(final String key) {
        mParameters.remove(key);
    }

    void removeAll() {
        mParameters.clear();
    }

    void addToMap(final Map<String, Object> map) {
        Set<String> keys = mParameters.keySet();
        if (keys != null) {
            for (String key : keys) {
                AdTargetingValue value = mParameters.get(key);
                value.addToMap(key, map);
            }
        }
    }

    /**
     * A value whose serialization throws JSONException is left out, and the remaining keys are
     * still written.
     */
    void addToJSON(final JSONObject obj) {
        Set<String> keys = mParameters.keySet();
        if (keys != null) {
            for (String key : keys) {
                AdTargetingValue value = mParameters.get(key);
                try {
                    value.addToJSON(key, obj);
                } catch (JSONException e) {
                    // skip
                }
            }
        }
    }
}
