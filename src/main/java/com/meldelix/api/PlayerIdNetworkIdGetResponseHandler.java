/*
 * Turns the reply to a playerId.getNetworkIds DAPI call into a list of PlayerId$PlayerNetworkIds,
 * one for each element of the data's list array, and hands that list to the listener.
 * PlayerId.getPlayerNetworkId creates the handler with a fixed error code. Each element's
 * networkIds array is stored in that element's object as snId-to-zid pairs. Every failure path in
 * this handler reports the fixed code, and that includes onError whatever its status.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlayerIdNetworkIdGetResponseHandler implements ResponseListener<DAPIResponse> {
    final PlayerId owner;
    private final SocialUtil.SocialResponseListener<List<PlayerId$PlayerNetworkIds>> mListener;
    private final int mErrorCode;

    public PlayerIdNetworkIdGetResponseHandler(PlayerId owner, SocialUtil.SocialResponseListener<List<PlayerId$PlayerNetworkIds>> listener,
                                               int errorCode) {
        this.owner = owner;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, DAPIResponse content) {
        // The list is built before the body is checked, and it is thrown away on every failure
        // path.
        List<PlayerId$PlayerNetworkIds> playerNetworkIds = new ArrayList<PlayerId$PlayerNetworkIds>();

        if (content == null || !content.isSuccess()) {
            // When the body is null the listener receives a null message, not a text message.
            String error = content != null ? content.getDapiCallError() : null;
            Log.e(PlayerId.TAG, "Dapi call request failed: " + error);
            this.mListener.onError(mErrorCode, error);
            return;
        }
        Log.d(PlayerId.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(PlayerId.TAG, "onsuccess, content: " + content);

        try {
            JSONObject jsonContent = content.getDataJSONObject();
            // getJSONArray throws JSONException when "list" is absent, which is reported to the
            // listener as an error.
            JSONArray jsonPlayerIdNetworkAction = jsonContent.getJSONArray("list"); // json array
            // Worked example: a list of
            // [{"playerId":"p1","networkIds":[{"snId":"1","zid":"a"},{"snId":"2","zid":"b"}]}]
            // gives one object with playerId p1 and a map of {1=a, 2=b}. An empty list gives an
            // empty result, which is still delivered through onRequestComplete.
            for(int i = 0; i < jsonPlayerIdNetworkAction.length(); i++) {
                JSONObject jsonList = jsonPlayerIdNetworkAction.getJSONObject(i);
                String playerId = jsonList.getString("playerId");
                PlayerId$PlayerNetworkIds playerNetworkId = new PlayerId$PlayerNetworkIds(owner);
                // Every entry must carry a networkIds array; an absent one throws JSONException
                // and is reported to the listener as an error.
                JSONArray jsonActionArray = jsonList.getJSONArray("networkIds"); // json array
                for (int j = 0; j < jsonActionArray.length(); j++) {
                    JSONObject jsonActionArray1 = jsonActionArray.getJSONObject(j);
                    // getString throws when snId or zid is missing. When snId repeats within one
                    // entry, the last zid is the one kept.
                    playerNetworkId.add(jsonActionArray1.getString("snId"), jsonActionArray1.getString("zid"));
                }
                playerNetworkId.setPlayerId(playerId);
                // Any malformed entry throws out of the loop, so one bad element fails the whole
                // call and no partial list is delivered.
                playerNetworkIds.add(playerNetworkId);
            }

        } catch (JSONException e) {
            Log.e(PlayerId.TAG, "Cant get string value from response");
            // Unlike the playerid.get handler, a parse failure here does notify the listener.
            this.mListener.onError(mErrorCode, "Cant get string value from response");
            return;
        }
        try {
            // Notify client of success
            this.mListener.onRequestComplete(playerNetworkIds);
        } catch (Exception e) {
            Log.e(PlayerId.TAG, "Error notifying onRequestComplete listener", e);
            this.mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse content) {
        Log.e(PlayerId.TAG, "DAPIError: " + error);
        try {
            // The incoming status is not used, so even 600 is reported as mErrorCode.
            this.mListener.onError(mErrorCode,error);
        } catch (Exception e) {
            Log.e(PlayerId.TAG, "Error notifying onError listener", e);
        }
    }
}
