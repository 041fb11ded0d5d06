/*
 * Adapts an asynchronous DAPIResponse whose data is a boolean into calls on a
 * SocialResponseListener<Boolean>. On a successful response it reads the boolean with
 * getDataBoolean and passes it to onRequestComplete. A null or unsuccessful response, an
 * unreadable boolean or a transport error all end in onError with the fixed code given to the
 * constructor. Auth creates one of these per verifyUserSession call, with code 403.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * DAPI response handler for responses that return a boolean as the data object
 */
class BooleanResponseHandler implements ResponseListener<DAPIResponse> {
    final Auth auth;
    private final SocialResponseListener<Boolean> mListener;
    /**
     * Every onError this class sends uses this code, never the HTTP status it receives.
     */
    private final int mErrorCode;

    public BooleanResponseHandler(Auth auth, SocialResponseListener<Boolean> listener, int errorCode) {
        this.auth = auth;
        mListener = listener;
        this.mErrorCode = errorCode;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {

        // Both a null response and one that reports failure take the else branch. There, error
        // stays null when response is null.
        if ((response != null) && response.isSuccess()) {
            Log.d(Auth.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Auth.TAG, "onsuccess, content: " + response);

            boolean result;

            try {
                result = response.getDataBoolean();
            } catch (JSONException e) {
                Log.e (Auth.TAG, "Cant get boolean value from response");
                mListener.onError(mErrorCode, "Dapi request failed");
                return;
            }

            try {
                // If the listener throws here, the catch below also calls onError, so one response
                // can reach both callbacks.
                mListener.onRequestComplete(result);
            } catch (Exception e) {
                Log.e(Auth.TAG, "Error notifying onRequestComplete listener", e);
				mListener.onError(mErrorCode, "Dapi request failed");
            }
        } else {
            String error = response != null ? response.getDapiCallError() : null;
            Log.e(Auth.TAG, "DAPI request failed: " + error);

            mListener.onError(mErrorCode, error);
        }
    }

    @Override
    public void onError(int statusCode, String errorResponse, DAPIResponse response) {
        // Logs the status and any server error, but only errorResponse is passed on.
        Log.e(Auth.TAG, "DAPI request request failed" + statusCode + errorResponse + (response != null ? response.getDapiCallError() : null));

        try {
            mListener.onError(mErrorCode, errorResponse);
        } catch (Exception e) {
            Log.e(Auth.TAG, "Error notifying onError listener", e);
            mListener.onError(mErrorCode, errorResponse);
        }
    }
}
