package com.meldelix.sdk.economy.model.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interface that defines methods necessary for Economy specific types
 * that need to be persisted as JSON.
 */
public interface JsonSerializable {

    /**
     * Serialize an object instance into a JSON string.
     *
     * @return A JSON string representation of the object.
     */
    String toJsonString() throws JSONException;

    /**
     * Serialize an object instance into a JSONObject.
     *
     * @return A JSONObject representation of the object.
     */
    JSONObject toJsonObject() throws JSONException;

}
