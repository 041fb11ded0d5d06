/*
 * Turns a DAPI network response into a JSONObject result for a social response listener; Match
 * uses it for setOptedIn. When a successful DAPIResponse carries a data string that is not one of
 * the empty markers, it is parsed with getDataJSONObject and passed to onRequestComplete. Null or
 * unsuccessful responses, parse failures and transport errors reach onError with the code given at
 * construction.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class Match$MatchResponseHandler implements ResponseListener<DAPIResponse> {

    private static final String TAG = "Match";

    private final Match mMatch;
    /**
     * Error code reported on every failure path in place of the HTTP status; Match passes 421
     * here.
     */
    private final int mErrorCode;
    private final SocialUtil.SocialResponseListener<JSONObject> mListener;

    public Match$MatchResponseHandler(Match match, SocialUtil.SocialResponseListener<JSONObject> listener, int errorCode) {
        mMatch = match;
        mErrorCode = errorCode;
        mListener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
        if (content != null && content.isSuccess()) {
            Log.d(TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(TAG, "onsuccess, content: " + content);
            JSONObject data = null;
            try {
                String getDataString = content.getDataString();
                Log.d(TAG, "onsucess, getDataString: " + getDataString);
                // Match sdk can possibly return strange strings like [null] or [false]
                if ((null != getDataString)
                        && (false == getDataString.equalsIgnoreCase("null"))
                        && (false == getDataString.equalsIgnoreCase("[null]"))
                        && (false == getDataString.equalsIgnoreCase("[false]"))) {
                    // Reached only when the data string is non-null and, ignoring case, is none of
                    // null, [null] or [false]; for those, data stays null and the listener still
                    // gets a success call with null.
                    data = content.getDataJSONObject();
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing data element from DAPI response");
                // A parse failure is reported as an error, and the return keeps onRequestComplete
                // from also firing.
                mListener.onError(this.mErrorCode, "Match request failed");
                return;
            }
            Log.d(TAG, "onsuccess, data: " + data);
            // Exceptions thrown by the listener's success callback are only logged, so they do not
            // propagate out of onSuccess.
            try {
                mListener.onRequestComplete(data);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        } else {
            // getMsg is used only for this log line; the listener receives a fixed message
            // instead.
            Log.e(TAG, "DAPI Match  call request failed: " + (content != null ? content.getMsg() : null));
            mListener.onError(this.mErrorCode, "DAPI Match request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int statusCode, String message, DAPIResponse content) {
        Log.e(TAG, "Error Connecting to DAPI in Match");
        try {
            mListener.onError(this.mErrorCode, message);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of Match response", e);
        }
    }
}
