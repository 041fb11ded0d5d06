/*
 * Wraps a HashMap from string keys to lists of Identity. put replaces any earlier list under the
 * same key, get returns null for an absent key, and getZids returns the map's live key-set view.
 */
package com.meldelix.sdk.msc.api.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetIdentityResponse {

    private final Map<String, List<Identity>> mIdentityMapping;

    public GetIdentityResponse() {
        mIdentityMapping = new HashMap<>();
    }

    public void put(String key, List<Identity> value) {
        mIdentityMapping.put(key, value);
    }

    public List<Identity> get(String key) {
        return mIdentityMapping.get(key);
    }

    public Set<String> getZids() {
        return mIdentityMapping.keySet();
    }

    @Override
    public String toString() {
        return mIdentityMapping.toString();
    }
}
