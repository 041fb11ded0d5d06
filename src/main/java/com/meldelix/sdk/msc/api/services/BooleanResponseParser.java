package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser is basic boolean response parser.
 */
public class BooleanResponseParser extends MscResponseParser<Boolean> {

    /**
     * Constructor.
     *
     * @param object Boolean passed to the base parser.
     */
    public BooleanResponseParser(Boolean object) {
        // The Boolean is passed to the base parser without being read here.
        super(object);
    }

    /**
     * Parses a response and return a boolean value if parsing is successful.
     *
     * @param jsonObject Json response from the server.
     *
     * @return boolean result
     *
     * @throws JSONException
     */
    @Override
    protected Boolean parse(JSONObject jsonObject) throws JSONException {
        // Reads the top-level "data" field as a boolean. getBoolean also accepts the strings
        // "true" and "false", and any other value throws JSONException.
        return jsonObject.getBoolean("data");
    }
}
