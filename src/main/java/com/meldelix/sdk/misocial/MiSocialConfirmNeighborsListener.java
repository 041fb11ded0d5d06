/*
 * Sits between the social API and the caller when neighbors are confirmed. On success it caches
 * the neighbor zids passed at construction, then hands the API's friend list, not those zids, to
 * the caller's listener; on error it forwards code and message. Anything the caller's listener
 * throws is logged rather than rethrown.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives neighbor callback from SNAPI and calls the user's call back
 **/
class MiSocialConfirmNeighborsListener implements SocialResponseListener<ArrayList<Friend>> {
    final JSONArray neighborZids;
    final SocialResponseListener listener;
    final MiSocial miSocial;

    /**
     * The zids array is kept by reference and read only when the request completes.
     */
    MiSocialConfirmNeighborsListener(MiSocial miSocial, JSONArray neighborZids, SocialResponseListener listener) {
        this.miSocial = miSocial;
        this.neighborZids = neighborZids;
        this.listener = listener;
    }

    @Override
    public void onRequestComplete(ArrayList<Friend> friends) {
        // Cache the neighors zids
        ArrayList<Friend> udpFriends = new ArrayList<Friend>();
        // The array is read from the last index down, so neighborsList holds the zids in reverse
        // order of neighborZids.
        ArrayList<String> neighborsList = new ArrayList<String>();

        // Get the neighbors zids
        for (int i = neighborZids.length() - 1; i >= 0; --i) {
            try {
                String neighborZid = neighborZids.getString(i);
                neighborsList.add(neighborZid);
            } catch (JSONException e) {
                // An entry that is not readable as a string is logged and skipped, so one bad
                // entry never drops the rest.
                Log.e("MiSocial", e.getMessage(), e);
            }
        }

        // The zids are always cached under Facebook, and the cache is updated before the listener
        // runs.
        miSocial.mCache.addNeighbors(SNID.Facebook, neighborsList);

        // A throwing listener is logged here so it cannot escape into the SNAPI caller.
        try {
            listener.onRequestComplete(friends);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        try {
            // Error number and message pass through unchanged, and the cache is not touched on
            // error.
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
