/*
 * Turns a DAPIResponse whose data is a token-info JSON object into an AuthTokenInfo for a
 * SocialResponseListener. On success it reads the data object, copies eight fields using opt
 * getters, and calls onRequestComplete. Missing data, a null or unsuccessful response, or a
 * transport error are reported through onError with the fixed code from the constructor. Auth
 * builds one instance per token call, always with code 403. Unlike BooleanResponseHandler, an
 * exception thrown by the listener is only logged, never turned into a second callback.
 */
package com.meldelix.api;

import com.meldelix.api.util.AuthTokenInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAPI response handler for responses that return the 'TokenInfo' object
 */
class TokenInfoResponseHandler implements ResponseListener<DAPIResponse> {
    final Auth auth;
    private final SocialResponseListener<AuthTokenInfo> mListener;
    private final int mErrorCode;

    public TokenInfoResponseHandler(Auth auth, SocialResponseListener<AuthTokenInfo> listener, int errorCode) {
        this.auth = auth;
        mErrorCode = errorCode;
        mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {
        if ((response != null) && response.isSuccess()) {
            Log.d(Auth.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Auth.TAG, "onsuccess, content: " + response);

            JSONObject responseObject;
            try {
                // Throws when the data element is absent or not an object, which ends the call
                // with a descriptive onError.
                responseObject = response.getDataJSONObject();
            } catch (JSONException e) {
                Log.e (Auth.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Missing data element from DAPI response");
                return;
            }

            // The opt getters never throw for absent keys; they give false, 0 and empty strings
            // instead. For example, data holding only a token still yields an AuthTokenInfo with
            // valid false and expires 0.
            Boolean valid = responseObject.optBoolean("valid");
            Integer expires = responseObject.optInt("expires");
            String appId = responseObject.optString("appId");
            String userId = responseObject.optString("userId");
            String zid = responseObject.optString("zid");
            String gwfId = responseObject.optString("gwfId");
            String network = responseObject.optString("network");
            String token = responseObject.optString("token");

            // The constructor takes zid, userId, gwfId, appId, network, valid, expires, token,
            // which is not the order the fields are read above, so keep the positions aligned when
            // editing.
            AuthTokenInfo info = new AuthTokenInfo(zid, userId, gwfId, appId, network, valid, expires, token);

            try {
                // A listener exception is logged and swallowed; the listener gets no onError for
                // it.
                mListener.onRequestComplete(info);
            } catch (Exception e) {
                Log.e(Auth.TAG, "Error notifying onRequestComplete listener", e);
            }
        } else {
            String error = response != null ? response.getDapiCallError() : null;
            Log.e(Auth.TAG, "MeldelixAccount call request failed: " + error);
            mListener.onError(mErrorCode, error);
        }
    }

    @Override
    public void onError(int statusCode, String errorResponse, DAPIResponse response) {
        // Only errorResponse is logged and forwarded. The status code and the response body are
        // not passed on.
        Log.e(Auth.TAG, "DAPIError: " + errorResponse);

        try {
            mListener.onError(mErrorCode, errorResponse);
        } catch (Exception e) {
            Log.e(Auth.TAG, "Error notifying onError listener", e);
        }
    }
}
