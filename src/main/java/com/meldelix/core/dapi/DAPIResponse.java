/*
 * Wraps a parsed DAPI JSON reply and exposes its top-level error and token, plus the result of the
 * first entry in its "calls" array. Both constructors store the object and then run init, which
 * caches that array and its first element. Every getData accessor and getDapiCallError read that
 * cached element. Check isSuccess first, because the cached entry is null when the array is
 * missing or its first item is not an object.
 */
package com.meldelix.core.dapi;

import com.meldelix.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for DAPI response data.
 *
 */
public class DAPIResponse {

    private static final String  TAG               = DAPIResponse.class.getSimpleName();

    /**
     * JSON tag to call data.
     */
    private static final String  CALLS             = "calls";

    /**
     * JSON tag to result data.
     */
    private static final String  DATA              = "data";

    /**
     * JSON tag to error object.
     */
    private static final String  ERROR             = "error";

    /**
     * JSON tag to error message string.
     */
    private static final String  MESSAGE           = "message";

    /**
     * JSON tag to the translated token.
     */
    private static final String  TOKEN             = "token";

    /**
     * The whole reply, as given or as parsed; it is never reassigned.
     */
    private final JSONObject     mResponse;

    private JSONArray            mCalls            = null;

    /**
     * First element of mCalls, or null; later call results are reachable only through getCalls.
     */
    private JSONObject           mData             = null;

    DAPIResponse(JSONObject response) {
        mResponse = response;
        init();
    }

    DAPIResponse(String json) throws JSONException {
        mResponse = new JSONObject(json);
        init();
    }

    /**
     * Runs after mResponse is set, so both constructors leave the cached fields in the same state.
     */
    private void init() {
        mCalls = mResponse.optJSONArray(CALLS);

        if (mCalls != null)
            mData = mCalls.optJSONObject(0);
    }


    public JSONObject getResponse() {
        Log.d(TAG, "Response data: getResponse >>>>>> :  " + mResponse);
        return mResponse;
    }

    /**
     * True only when the first call exists and neither the reply nor that call has an "error" key;
     * for example {"calls":[{"data":1}]} passes but {"calls":[]} fails.
     */
    public boolean isSuccess() {
        return !mResponse.has(ERROR) && mData != null && !mData.has(ERROR);
    }

    /**
     * Any exception while reading is swallowed, so this returns null instead of throwing; a
     * missing "data" key gives an empty string from optString.
     */
    public String getData() {
        String stringData = null;
        try {
            Log.d(TAG, "Response data >>>>>> :  " + mData.optString(DATA).toString());
            stringData = mData.optString(DATA);
        } catch (Exception e) {}
        return stringData;
    }

    public boolean getDataBoolean() throws JSONException {
        return mData.optBoolean(DATA);
    }

    /**
     * org.json returns NaN when "data" is missing or not numeric, while optInt and optLong return
     * 0.
     */
    public double getDataDouble() {
        return mData.optDouble(DATA);
    }

    public int getDataInt() throws JSONException {
        return mData.optInt(DATA);
    }

    public JSONArray getDataJSONArray() throws JSONException {
        return mData.optJSONArray(DATA);
    }

    public JSONObject getDataJSONObject() throws JSONException {
        Log.d(TAG, "Response data >>>>>> :  " + mData.optJSONObject(DATA));
        return mData.optJSONObject(DATA);
    }

    public long getDataLong() {
        return mData.optLong(DATA);
    }

    public String getDataString() throws JSONException {
        return mData.optString(DATA);
    }

    /**
     * Reads error.message from the top level; null when either key is missing or has an unexpected
     * type.
     */
    public String getMsg() {
        String retorno = null;

        try {
            retorno = mResponse.getJSONObject(ERROR).getString(MESSAGE);
        } catch (JSONException e) {}

        return retorno;
    }

    public String getDapiCallError() {
        String retorno = null;

        try {
            retorno = mData.getJSONObject(ERROR).getString(MESSAGE);
        } catch (JSONException e) {}

        return retorno;
    }

    public JSONObject getError() {
        return mResponse.optJSONObject(ERROR);
    }

    public JSONArray getCalls() {
        return mCalls;
    }

    /**
     * Empty string when the reply has no "token" key.
     */
    String getTranslatedToken() {
        return mResponse.optString(TOKEN);
    }

    @Override
    public String toString() {
        return mResponse.toString();
    }
}
