/*
 * Adapts a DAPIResponse callback into the caller's SocialResponseListener. A successful reply
 * delivers its data object through onRequestComplete. Each failure path calls onError with the
 * fixed code given at construction, not the code the transport reports.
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

class MeldelixConversationResponseListener implements ResponseListener<DAPIResponse> {

    final Conversation conversation;
    /**
     * Conversation passes 421 here in every call it makes.
     */
    private final int mErrorCode;
    private final SocialResponseListener<JSONObject> mListener;

    /**
     * The listener parameter is raw-typed and is stored as SocialResponseListener<JSONObject>, so
     * its element type is not checked here.
     */
    public MeldelixConversationResponseListener(Conversation conversation, SocialResponseListener listener, int errorCode) {
        super();

        this.conversation = conversation;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] responseHeadders, DAPIResponse response) {

        // A null response goes to the else branch, where the error text then ends with "null".
        if ((response != null) && response.isSuccess()) {

            Log.d(Conversation.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Conversation.TAG, "onsuccess, content: " + response);

            JSONObject data;

            try {
                data = response.getDataJSONObject();
            } catch (JSONException e) {
                Log.e(Conversation.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Conversation request failed");
                return;
            }

            Log.d(Conversation.TAG, "onsuccess, data: " + data);

            // Exceptions thrown by the caller's callback are logged and swallowed, so they do not
            // propagate into the code that delivered the response.
            try {

                mListener.onRequestComplete(data);
            } catch (Exception e) {
                Log.e(Conversation.TAG, "Error notifying listener of the response", e);
            }
        } else {
            String dapiCallError = response != null ? response.getDapiCallError() : null;
            Log.e(Conversation.TAG, "DAPI Conversation  call request failed: " + dapiCallError);
            mListener.onError(mErrorCode,
                    "DAPI Conversation request failed with error: " +
                    dapiCallError);
        }
    }

    @Override
    public void onError(int errorCode, String errorString, DAPIResponse response) {
        Log.e(Conversation.TAG, "Error Connecting to DAPI in Conversation");
        try {
            mListener.onError(mErrorCode, errorString);
        } catch (Exception e) {
            Log.e(Conversation.TAG, "Error notifying listener of Conversation response", e);
        }
    }
}
