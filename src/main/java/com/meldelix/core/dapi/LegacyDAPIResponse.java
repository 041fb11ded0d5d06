/*
 * Wraps one parsed DAPI JSON reply; LegacyDAPIRequest.onPostExecute builds it from the response
 * text and hands it to the listener's onSuccess. Callers check isSuccess, then read "data" through
 * the getter matching its expected JSON type, or "msg" for the server's text.
 */
package com.meldelix.core.dapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for DAPI response data.
 *
 */
public class LegacyDAPIResponse {

    /**
     * Unlike DAPIResponse, this reads "result", "data" and "msg" straight from the top-level
     * object.
     */
    private final JSONObject mResponse;

    /**
     * Both constructors are package-private, so only classes in this package create responses.
     */
    LegacyDAPIResponse(JSONObject response) {
        mResponse = response;
    }

    /**
     * Throws JSONException when the text is not a JSON object; onPostExecute catches that and
     * calls onError instead.
     */
    LegacyDAPIResponse(String json) throws JSONException {
        mResponse = new JSONObject(json);
    }

    public JSONObject getResponse() {
        return mResponse;
    }

    /**
     * A missing "result" counts as "failure", so only an explicit "success" string passes.
     */
    public boolean isSuccess() {
        // The comparison is case-sensitive, so a result of "Success" also counts as failure.
        return "success".equals(mResponse.optString("result", "failure"));
    }

    /**
     * Returns null instead of throwing when "data" is missing.
     */
    public String getData() {
        String retorno = null;

        try {
            retorno = mResponse.getString("data");
        } catch (JSONException e) {}

        return retorno;
    }

    /**
     * These getters throw JSONException when "data" is missing or cannot be converted, instead of
     * returning a default.
     */
    public boolean getDataBoolean() throws JSONException {
        // These follow org.json coercion, so a numeric string such as "5" also converts in the
        // numeric getters.
        return mResponse.getBoolean("data");
    }

    public double getDataDouble() throws JSONException {
        return mResponse.getDouble("data");
    }

    public int getDataInt() throws JSONException {
        return mResponse.getInt("data");
    }

    public JSONArray getDataJSONArray() throws JSONException {
        return mResponse.getJSONArray("data");
    }

    public JSONObject getDataJSONObject() throws JSONException {
        return mResponse.getJSONObject("data");
    }

    public long getDataLong() throws JSONException {
        return mResponse.getLong("data");
    }

    public String getDataString() throws JSONException {
        return mResponse.getString("data");
    }

    /**
     * Returns null when there is no "msg" entry.
     */
    public String getMsg() {
        String retorno = null;

        try {
            retorno = mResponse.getString("msg");
        } catch (JSONException e) {}

        return retorno;
    }

    @Override
    public String toString() {
        return mResponse.toString();
    }
}
