/*
 * Turns a suggested-friends reply into a callback: onSuccess parses the reply's data as a JSON
 * object, builds the suggested friends from it and passes them to the wrapped listener only when
 * at least one friend was parsed. Unparseable data, an empty result, a null or unsuccessful reply
 * and a transport failure are all reported through onError with the code given to the constructor.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class Msc$SuggestedListResponseHandler implements ResponseListener<DAPIResponse> {
    private final SocialUtil.SocialResponseListener<Msc$MscSuggestedFriends> mListener;
    private final int mErrorCode;
    final Msc msc;

    public Msc$SuggestedListResponseHandler(final Msc msc, final SocialUtil.SocialResponseListener listener,
            int errorCode) {
        this.msc = msc;
        this.mErrorCode = errorCode;
        this.mListener = new SocialUtil.SafeSocialResponseListener<Msc$MscSuggestedFriends>(listener);
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
        if (content != null && content.isSuccess()) {
            Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Msc.TAG, "onsuccess, content: " + content);

            JSONObject data = null;
            try {
                // Unlike the friends-list handler, unparseable data is reported as an error rather
                // than as an empty result.
                data = new JSONObject(content.getData());
            } catch (JSONException je) {
                Log.e(Msc.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Suggested friends request failed");
                return;
            }

            Msc$MscSuggestedFriends suggestedFriends = Msc$MscSuggestedFriends.fromJSON(data);

            // An empty friends map counts as failure even when the reply itself succeeded.
            if (!suggestedFriends.isEmpty()) {
                mListener.onRequestComplete(suggestedFriends);
            } else {
                mListener.onError(mErrorCode, "Failed to parse suggested friends.");
            }

        } else {
            // success response code but content is null or dapi result was not success
            Log.e(Msc.TAG, "DAPI Suggested Friends call request failed: "
                    + (content != null ? content.getMsg() : null));
            mListener.onError(mErrorCode, "Suggested friends request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int responseCode, String errorText, DAPIResponse response) {
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        // The response code is dropped; the listener only sees the stored error code and the error
        // text.
        mListener.onError(mErrorCode, errorText);
    }
}
