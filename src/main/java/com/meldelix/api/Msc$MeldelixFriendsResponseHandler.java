/*
 * Adapts a friends-list reply into a callback that receives a list of users. onSuccess parses the
 * reply's data as a JSON array, builds one user per object element through the Meldelix user
 * parser and hands the list to the wrapped listener. A null or unsuccessful reply, or a transport
 * failure arriving in onError, is reported as an error carrying the code given to the constructor
 * rather than the response code.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a friends-list response into a list of users built with the Meldelix parser.
 */
class Msc$MeldelixFriendsResponseHandler implements ResponseListener<DAPIResponse> {
    private final SocialUtil.SocialResponseListener<List<Msc$MscUser>> mListener;
    /**
     * Reported to the listener on every failure in place of the response code that was received.
     */
    private final int mErrorCode;
    final Msc msc;

    public Msc$MeldelixFriendsResponseHandler(final Msc msc, final SocialUtil.SocialResponseListener listener,
            final int errorCode) {
        this.msc = msc;
        mErrorCode = errorCode;
        mListener = new SocialUtil.SafeSocialResponseListener<List<Msc$MscUser>>(listener);
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
        if (content != null && content.isSuccess()) {
            Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Msc.TAG, "onsuccess, content: " + content);
            List<Msc$MscUser> results = new ArrayList<Msc$MscUser>();
            JSONArray data = null;
            try {
                data = new JSONArray(content.getData());
            } catch (JSONException je) {
                // Unparseable data is not treated as an error: the listener still completes, with
                // the empty list.
                mListener.onRequestComplete(results);
                return;
            }

            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject datum = data.optJSONObject(i);
                    // Elements that are not JSON objects, such as a bare number, make
                    // optJSONObject return null and are skipped, so the list can be shorter than
                    // the array.
                    if (datum != null) {
                        results.add(Msc$MscUser.parseMeldelixUser(datum));
                    }
                }

                mListener.onRequestComplete(results);
            } else {
                // still notify with empty list
                mListener.onRequestComplete(results);
            }
        } else {
            // success response code but content is null or dapi
            // result was not success
            Log.e(Msc.TAG, "DAPI Meldelix Friends call request failed: "
                    + (content != null ? content.getMsg() : null));
            mListener.onError(mErrorCode, "Meldelix friends request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int responseCode, String errorText, DAPIResponse response) {
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        try {
            // Exceptions thrown by the listener are caught and logged so they do not escape this
            // callback.
            mListener.onError(mErrorCode, errorText);
        } catch (Exception e) {
            Log.e(Msc.TAG, "Error notifying listener of getMeldelixFriend response", e);
        }
    }
}
