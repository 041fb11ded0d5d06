/*
 * Immutable result of a virtual transaction request. The one-argument constructor marks success
 * with kErrorCodeNone and no message or cause. The error constructor also derives the cause by
 * asking EconomyTransactionManager to pull data out of the error payload.
 */
package com.meldelix.sdk.economy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a virtual transaction request: kErrorCodeNone and the answer, or the error code,
 * its message, the answer that came with it and the data decoded from its error object.
 */
public class Response {

    public static final int kErrorCodeNone = 0;

    private final int mErrorCode;
    private final String mErrorMessage;
    private final JSONObject mData;
    /**
     * Null on success, and also when decoding the error data threw a JSONException.
     */
    private final JSONObject mCause;

    public Response(JSONObject data) {
        this(kErrorCodeNone, null, data, null);
    }

    public Response(int errorCode, String errorMessage, JSONObject data) {
        this(errorCode, errorMessage, data, causeOf(data));
    }

    private Response(int errorCode, String errorMessage, JSONObject data, JSONObject cause) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mData = data;
        mCause = cause;
    }

    private static JSONObject causeOf(JSONObject data) {
        try {
            return EconomyTransactionManager.getInstance().getDataFromError(data);
        } catch (JSONException e) {
            // A malformed error payload still yields a Response; only its cause is lost.
            return null;
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public JSONObject getData() {
        return mData;
    }

    public JSONObject getCause() {
        return mCause;
    }
}
