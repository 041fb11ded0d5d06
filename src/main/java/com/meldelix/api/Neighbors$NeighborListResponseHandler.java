/*
 * Builds a list of Friend objects from a response whose data is a JSON object mapping ids to
 * booleans, keeping only the ids whose value is true. If the data cannot be read as an object, the
 * listener gets onError with mErrorCode. Otherwise it gets the collected list, which may be empty.
 * A missing or unsuccessful response, and transport errors, also go to onError.
 */
package com.meldelix.api;

import static com.meldelix.api.Neighbors.TAG;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response Listener for the Android social graph
 */
class Neighbors$NeighborListResponseHandler implements ResponseListener<DAPIResponse> {
    /**
     * Listener to get  called once a response from server is available by the response listeners
     */
    private final SocialUtil.SocialResponseListener<ArrayList<Friend>> mListener;

    /**
     * Error code to be passed to the calling function
     */
    private final int mErrorCode;
    final Neighbors neighbors;

    /**
     * Default constructor
     *
     * @param listener  Listener to get called once a response from server is ready
     * @param errorCode error code to be passed to the caller if any error happens.
     */
    public Neighbors$NeighborListResponseHandler(final Neighbors neighbors, final SocialUtil.SocialResponseListener listener, final int errorCode) {
        this.neighbors = neighbors;
        mErrorCode = errorCode;
        mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse) {
        if (dapiResponse != null && dapiResponse.isSuccess()) {
            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + dapiResponse);
            JSONObject friendList;
            try {
                // Only a JSONException from reading the data is caught here; the listener then
                // gets onError and nothing else.
                friendList = dapiResponse.getDataJSONObject();
            } catch (JSONException e) {
                Log.e(TAG, "Invalid data element from DAPI response");
                mListener.onError(mErrorCode, "Neighbors request failed");
                return;
            }

            // Example: {"a":true,"b":false} yields a list holding only Friend("a").
            Iterator<String> keys = friendList.keys();
            ArrayList<Friend> friends = new ArrayList<Friend>();
            while (keys.hasNext()) {
                final String key = keys.next();
                // Unlike the friend-list parsing, a key whose value is not a boolean is logged and
                // skipped, and the remaining keys are still collected.
                try {
                    if(friendList.getBoolean(key)) {
                        friends.add(new Friend(key));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error getting friend object from dapi response", e);
                }
            }

            try {
                // Listener exceptions are only logged, so no second callback follows.
                mListener.onRequestComplete(friends);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        } else {
            Log.e(TAG, "DAPI Neighbors  call request failed: " + (dapiResponse != null ? dapiResponse.getMsg() : null));
            // Covers both a null response and one whose isSuccess is false.
            mListener.onError(mErrorCode, "Neighbors request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int i, String s, DAPIResponse dapiResponse) {
        // Forwards only s with mErrorCode; i and dapiResponse are dropped.
        Log.e(TAG, "Error Connecting to DAPI in Social Graph");
        try {
            mListener.onError(mErrorCode, s);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of Neighbor response", e);
        }
    }
}
