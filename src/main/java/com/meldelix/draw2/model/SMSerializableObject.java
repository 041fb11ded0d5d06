/*
 * Serializes the object to JSON through JsonHelper using its runtime class, then turns that string
 * into a map; the writable-properties form is the same full JSON unless a subclass overrides it.
 */
package com.meldelix.draw2.model;

import com.meldelix.draw2.net.JsonHelper;

import java.util.Map;

/**
 * Used to json represent instances of the object
 */
public abstract class SMSerializableObject implements SMSerializableProperties {

    public Map<String, Object> getMapWithProperties() {
        return JsonHelper.toMap(JSONStringWithProperties());
    }

    public String JSONStringWithWritableProperties() {
        return JSONStringWithProperties();
    }

    public String JSONStringWithProperties() {

        return JsonHelper.toJson(this, this.getClass());
    }
}
