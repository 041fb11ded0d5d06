/*
 * Turns a DAPI network response into a plain String result for a social response listener; Match
 * uses it for isOptedIn. The data string of a successful DAPIResponse is passed through unparsed.
 * Null or unsuccessful responses, a JSONException from getDataString and transport errors reach
 * onError with the code given at construction.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;

class Match$MatchStringResponseHandler implements ResponseListener<DAPIResponse> {

    private static final String TAG = "Match";

    private final Match mMatch;
    /**
     * Error code used on every failure path instead of the HTTP status; Match passes 421 here.
     */
    private final int mErrorCode;
    private final SocialUtil.SocialResponseListener<String> mListener;

    public Match$MatchStringResponseHandler(Match match, SocialUtil.SocialResponseListener<String> listener, int errorCode) {
        mMatch = match;
        mErrorCode = errorCode;
        mListener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
        if (content != null && content.isSuccess()) {
            Log.d(TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(TAG, "onsuccess, content: " + content);
            String data = null;
            try {
                String getDataString = content.getDataString();
                Log.d(TAG, "onsucess, getDataString: " + getDataString);
                // No JSON parsing happens here: any non-null text other than null in any case, for
                // example true, is delivered as it is, while null text gives
                // onRequestComplete(null).
                if ((null != getDataString) && (false == getDataString.equalsIgnoreCase("null"))) {
                    data = getDataString;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Missing data element from DAPI response");
                // getDataString is the only call here that can throw JSONException; the return
                // skips onRequestComplete.
                mListener.onError(this.mErrorCode, "Match request failed");
                return;
            }
            Log.d(TAG, "onsuccess, data: " + data);
            try {
                mListener.onRequestComplete(data);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        } else {
            // getMsg is only logged; the listener receives a fixed message, so the server's reason
            // is not passed on.
            Log.e(TAG, "DAPI Match  call request failed: " + (content != null ? content.getMsg() : null));
            mListener.onError(this.mErrorCode, "DAPI Match request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int statusCode, String message, DAPIResponse content) {
        Log.e(TAG, "Error Connecting to DAPI in Match");
        try {
            // Only the transport message is forwarded; statusCode and content are dropped.
            mListener.onError(this.mErrorCode, message);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of Match response", e);
        }
    }
}
