/*
 * Turns the reply to a playerid.get DAPI call into a callback that carries the playerIds object as
 * JSON text. PlayerId.getPlayerId creates the handler with the caller's listener and a fixed error
 * code, and the network layer then calls onSuccess or onError. Most failures reach the listener
 * with that fixed code; the one exception is onError with status 600, which keeps its own status.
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
import org.json.JSONObject;

class PlayerIdGetResponseHandler implements ResponseListener<DAPIResponse> {
    final PlayerId owner;
    final MeldelixAccount account;
    private final SocialUtil.SocialResponseListener<String> mListener;
    private final int mErrorCode;

    public PlayerIdGetResponseHandler(PlayerId owner, SocialUtil.SocialResponseListener<String> listener, int errorCode) {
        this.owner = owner;
        this.account = null;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    /**
     * Constructor for requests started from MeldelixAccount, which leaves owner null.
     */
    public PlayerIdGetResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<String> listener, int errorCode) {
        this.owner = null;
        this.account = account;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
        // The transport succeeded here, but a missing or unsuccessful DAPI body is still reported
        // to the listener as a failure.
        if (content == null || !content.isSuccess()) {
            String error = content != null ? content.getDapiCallError() : "Call failed, content is null";
            Log.e(PlayerId.TAG, "Dapi call request failed: " + error);
            this.mListener.onError(mErrorCode, error);
            return;
        }
        Log.d(PlayerId.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(PlayerId.TAG, "onsuccess, content: " + content);
        String retResponse;
        try {
            JSONObject jsonContent = content.getDataJSONObject();
            // The opt* lookups return null when a key or element is absent. A missing list, an
            // empty list or a missing playerIds object is then reported as mErrorCode.
            JSONArray jsonPlayerIdAction = jsonContent.optJSONArray("list");
                   // Only the first element of list is read. For example, data of
                   // {"list":[{"playerIds":{"x":"y"}},{...}]} yields {"x":"y"} and ignores the
                   // second element.
                   JSONObject jsonList = jsonPlayerIdAction != null ? jsonPlayerIdAction.optJSONObject(0) : null;
                   JSONObject jPlaIds = jsonList != null ? jsonList.optJSONObject("playerIds") : null;
                   if (jPlaIds == null) {
                       Log.e(PlayerId.TAG, "Response has no playerIds");
                       this.mListener.onError(mErrorCode, "Response has no playerIds");
                       return;
                   }
                    // The object is passed on as compact JSON text rather than parsed into fields,
                    // so the caller must parse it.
                    retResponse = jPlaIds.toString();
        } catch (JSONException e) {
            // The failure is only logged here, and the listener gets no callback on this path.
            Log.e(PlayerId.TAG, "Cant get string value from response");
            return;
        }
        try {
            // Notify client of success
            this.mListener.onRequestComplete(retResponse);
        } catch (Exception e) {
            Log.e(PlayerId.TAG, "Error notifying onRequestComplete listener", e);
            // A listener whose onRequestComplete throws then also receives onError with
            // mErrorCode.
            this.mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse content) {
        // Status 600 (client error) is passed on as is; other statuses become mErrorCode.
        // Listener exceptions are only logged.
        Log.e(PlayerId.TAG, "DAPIError: " + error);
        try {
            this.mListener.onError(statusCode == 600 ? statusCode : mErrorCode, error);
        } catch (Exception e) {
            Log.e(PlayerId.TAG, "Error notifying onError listener", e);
        }
    }
}
