/*
 * Turns a DAPI network response into a JSONArray result for a social response listener; Match uses
 * it for recommendFriends. A successful DAPIResponse has its data parsed with getDataJSONArray and
 * passed to onRequestComplete. A null or unsuccessful response, a parse failure or a transport
 * error goes to the listener's onError with the code fixed at construction.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

class Match$MatchJSONArrayResponseHandler implements ResponseListener<DAPIResponse> {

    private static final String TAG = "Match";

    private final Match mMatch;
    /**
     * Error code reported on every failure path in place of the HTTP status; Match passes 421
     * here.
     */
    private final int mErrorCode;
    private final SocialUtil.SocialResponseListener<JSONArray> mListener;

    public Match$MatchJSONArrayResponseHandler(Match match, SocialUtil.SocialResponseListener<JSONArray> listener, int errorCode) {
        mMatch = match;
        mErrorCode = errorCode;
        mListener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
        if (content != null && content.isSuccess()) {
            Log.d(TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(TAG, "onsuccess, content: " + content);
            JSONArray data = null;
            try {
                String getDataString = content.getDataString();
                Log.d(TAG, "onsucess, getDataString: " + getDataString);
                // A missing data string, or the text null in any case such as NULL, leaves data
                // null, so the listener gets onRequestComplete(null) rather than an error.
                if ((null != getDataString) && (false == getDataString.equalsIgnoreCase("null"))) {
                    data = content.getDataJSONArray();
                }
            } catch (JSONException e) {
                // A JSONException from reading or parsing the data is reported as an error, and
                // the return keeps onRequestComplete from also firing.
                Log.e(TAG, "Missing data response Array from DAPI response");
                mListener.onError(this.mErrorCode, "Match request failed");
                return;
            }
            Log.d(TAG, "onsuccess, array data: " + data);
            // Exceptions thrown by the listener's success callback are only logged, so they do not
            // propagate out of onSuccess.
            try {
                mListener.onRequestComplete(data);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        } else {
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
