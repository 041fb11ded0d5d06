/*
 * Turns a successful DAPI response into a map from each key of its data object to a boolean, for a
 * social listener. Values are read with optBoolean, so a value it cannot read as true is stored as
 * false rather than treated as an error. A null or failed response, unreadable data or a transport
 * error is reported through onError with the code given at construction. Listener exceptions are
 * only logged.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class Friends$FriendsAddConfirmRemoveResponseHandler implements ResponseListener<DAPIResponse> {

    final Friends mFriends;
    private final SocialUtil.SocialResponseListener<Map<String, Boolean>> mListener;
    private final int mErrorCode;

    public Friends$FriendsAddConfirmRemoveResponseHandler(Friends friends, SocialUtil.SocialResponseListener listener, int errorCode) {
        this.mFriends = friends;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
        if (content!=null && content.isSuccess()) {
            Log.d(Friends.TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(Friends.TAG, "onsuccess, content: " + content);

            JSONObject data = null;
            try {
                data = content.getDataJSONObject();
            } catch (JSONException e) {
                Log.e(Friends.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Friends request failed");
                return;
            }

            // When getDataJSONObject returns null the listener receives a null map rather than an
            // empty one; an empty data object gives an empty map.
            Map<String, Boolean> resultMap = null;
            if (data != null) {
                 resultMap = new HashMap<String, Boolean>(data.length());
                for (Iterator iter = data.keys(); iter.hasNext();) {
                    Object key = iter.next();
                    // For data {"123":true,"456":"x"} the map becomes 123=true and 456=false.
                    resultMap.put(key.toString(), data.optBoolean(key.toString()));
                }
            }

            try {
                // A listener exception here is logged and does not produce an onError call.
                mListener.onRequestComplete(resultMap);
            } catch (Exception e) {
                Log.e(Friends.TAG, "Error notifying listener of the response", e);
            }
        } else {
            Log.e(Friends.TAG, "DAPI Friends  call request failed: " + (content == null ? null : content.getMsg()));
            // Used both when the response is null and when its isSuccess is false.
            mListener.onError(mErrorCode, "Friends request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int statusCode, String message, DAPIResponse content) {
        Log.e(Friends.TAG, "Error Connecting to DAPI in Social Graph");
        try {
            // Only the transport message is passed on, without the status code or the server
            // message.
            mListener.onError(mErrorCode, message);
        } catch (Exception e) {
            Log.e(Friends.TAG, "Error notifying listener of add/confirm/remove response", e);
        }
    }
}
