package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an integer result from the "data" field of a Meldelix backend response.
 */
public class IntegerResponseParser extends MscResponseParser<Integer> {

    /**
     * The IntegerResponseParser provides a simple way to parse a JSON
     * object response from the Meldelix backend.
     *
     * @param defaultValue The integer to return in the case of an error.
     */
    public IntegerResponseParser(Integer defaultValue) {
        super(defaultValue);
    }

    /**
     * Parse the JSON response containing a single integer result.
     *
     * @param response The JSONObject response to parse.
     * @return A parsed Integer.
     * @throws JSONException If there was an error thrown while parsing the JSON object.
     */
    @Override
    public Integer parse(JSONObject response) throws JSONException {
        // getInt accepts a number or a numeric string, and throws JSONException if "data" is
        // missing or not numeric.
        return response.getInt("data");
    }
}
