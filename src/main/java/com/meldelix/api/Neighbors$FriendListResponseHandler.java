/*
 * Turns the data of a successful neighbor-list response into an ArrayList of Friend objects and
 * hands it to a SocialResponseListener. The data string is parsed in one of two shapes, chosen by
 * mWithTimestamp at construction: a JSON object whose keys become friend ids with each value kept
 * beside its id, or a JSON array of ids. Any parse failure calls onError with mErrorCode and
 * stops, so the listener never sees a partial list. A missing or unsuccessful response and
 * transport errors also end in onError.
 */
package com.meldelix.api;

import static com.meldelix.api.Neighbors.TAG;

import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response Listener for the Android social graph
 */
class Neighbors$FriendListResponseHandler implements ResponseListener<DAPIResponse> {
    /**
     * Listener to get called once a response from server is available by the response listeners
     */
    private final SocialUtil.SocialResponseListener<ArrayList<Friend>> mListener;

    /**
     * Error code to be passed to the calling function
     */
    private final int mErrorCode;

    /**
     * Does the response include timestamp information for friends?
     */
    private final boolean mWithTimestamp;
    final Neighbors neighbors;

    /**
     * Default constructor
     *
     * @param listener      Listener to get called once a response from server is ready
     * @param errorCode     error code to be passed to the caller if any error happens.
     * @param withTimestamp do we need to parse timestamp in the response.
     */
    public Neighbors$FriendListResponseHandler(final Neighbors neighbors, final SocialUtil.SocialResponseListener listener, final boolean withTimestamp,
                                     final int errorCode) {
        this.neighbors = neighbors;
        mErrorCode = errorCode;
        mListener = listener;
        mWithTimestamp = withTimestamp;
    }

    /**
     * Each path ends in one listener call: onError with mErrorCode when the response is missing,
     * unsuccessful or unparsable, otherwise onRequestComplete.
     */
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse dapiResponse) {
        if (dapiResponse != null && dapiResponse.isSuccess()) {
            Log.d(TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(TAG, "onsuccess, content: " + dapiResponse);
            final String response = dapiResponse.getData();
            Log.d(TAG, response + ": " + !TextUtils.isEmpty(response));
            ArrayList<Friend> arrFriends = null;
            // Empty data, the literal text "null", or a zero-length object or array all leave
            // arrFriends null, so the listener then receives null rather than an empty list.
            if (!TextUtils.isEmpty(response) && !"null".equals(response)) {
                if (mWithTimestamp) {
                    JSONObject jsonFriendList;
                    try {
                        // Object shape: {"a":"x","b":"y"} yields Friend("a","x") and
                        // Friend("b","y"), in the order of names().
                        jsonFriendList = new JSONObject(response);
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to parse JSON data", e);
                        mListener.onError(mErrorCode, "Neighbors request failed");
                        return;
                    }
                    final int length = jsonFriendList.length();
                    if (length > 0) {
                        arrFriends = new ArrayList<Friend>(length);
                        // names() is only read when length is above zero, and both come from the
                        // same object, so every index i below has a name.
                        final JSONArray names = jsonFriendList.names();

                        for (int i = 0; i < length; i++) {
                            // One bad entry discards the whole list and reports an error instead
                            // of returning the entries read so far.
                            try {
                                final String zId = names.getString(i);
                                arrFriends.add(new Friend(zId, jsonFriendList.getString(zId)));
                            } catch (Exception e) {
                                Log.e(TAG, "Error building getFriends response", e);
                                mListener.onError(mErrorCode, "Neighbors request failed");
                                return;
                            }
                        }
                    }
                } else {
                    JSONArray jsonFriendList;
                    try {
                        // Array shape: ["a","b"] yields Friend("a") and Friend("b"); text that is
                        // not an array lands in the catch below, including an object sent while
                        // mWithTimestamp is false.
                        jsonFriendList = new JSONArray(response);
                    } catch (JSONException e) {
                        Log.e(TAG, "Missing data element from DAPI response");
                        mListener.onError(mErrorCode, "Neighbors request failed");
                        return;
                    }

                    final int length = jsonFriendList.length();
                    if (length > 0) {
                        arrFriends = new ArrayList<Friend>(length);
                        for (int i = 0; i < length; i++) {
                            try {
                                arrFriends.add(new Friend(jsonFriendList.getString(i)));
                            } catch (Exception e) {
                                Log.e(TAG, "Error building dapi response", e);
                                mListener.onError(mErrorCode, "Neighbors request failed");
                                return;
                            }
                        }
                    }
                }
            }

            try {
                // An exception thrown by the listener itself is only logged; onError is not called
                // afterwards.
                mListener.onRequestComplete(arrFriends);
            } catch (Exception e) {
                Log.e(TAG, "Error notifying listener of the response", e);
            }
        } else {
            // A null response logs a null message and still reports the failure to the listener.
            Log.e(TAG, "DAPI Neighbors  call request failed: " + (dapiResponse != null ? dapiResponse.getMsg() : null));
            mListener.onError(mErrorCode, "Neighbors request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int i, String s, DAPIResponse dapiResponse) {
        // Only the transport message s is forwarded with mErrorCode; the status code i and any
        // dapiResponse are not passed on.
        Log.e(TAG, "Error Connecting to DAPI in Social Graph");
        try {
            mListener.onError(mErrorCode, s);
        } catch (Exception e) {
            Log.e(TAG, "Error notifying listener of getFriend response", e);
        }
    }
}
