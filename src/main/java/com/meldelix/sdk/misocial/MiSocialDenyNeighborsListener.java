/*
 * Wraps the caller's listener for a neighbor-denial request. On success it passes every zid in
 * neighborZids to MiSocial's cache under Facebook, then forwards the friend list it received. On
 * error it forwards the error unchanged. Each call into the wrapped listener is guarded, so a
 * listener exception is only logged.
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
 * Receives neighbor callback from SNAPI, updates cache and calls the user's call back
 **/
class MiSocialDenyNeighborsListener implements SocialResponseListener<ArrayList<Friend>> {
    /**
     * These zids are captured when the request is made; the friends list passed to
     * onRequestComplete is not used to fill the cache.
     */
    final JSONArray neighborZids;
    final SocialResponseListener listener;
    final MiSocial miSocial;

    /**
     * None of the references is checked. A null listener surfaces only as a NullPointerException
     * that the guarded calls log, but a null miSocial throws from onRequestComplete before the
     * listener runs.
     */
    MiSocialDenyNeighborsListener(MiSocial miSocialRef, JSONArray neighborZidsRef, SocialResponseListener callback) {
        miSocial = miSocialRef;
        neighborZids = neighborZidsRef;
        listener = callback;
    }

    @Override
    public void onRequestComplete(ArrayList<Friend> friends) {
        // Cache the neighors zids
        ArrayList<Friend> udpFriends = new ArrayList<Friend>();
        // Zids are collected from the last index down, so the cached list is neighborZids
        // reversed.
        ArrayList<String> neighborsList = new ArrayList<String>();

        // Get the neighbors zids
        for (int i = neighborZids.length() - 1; i >= 0; --i) {
            try {
                String neighborZid = neighborZids.getString(i);
                neighborsList.add(neighborZid);
            } catch (JSONException e) {
                // An unreadable entry is logged and skipped; the other zids are still cached.
                Log.e("MiSocial", e.getMessage(), e);
            }
        }

        // The cache is filled under Facebook before the listener is told, so the listener sees
        // cached neighbors.
        miSocial.mCache.addNeighbors(SNID.Facebook, neighborsList);

        // Listener exceptions are caught and logged, never thrown back into SNAPI.
        try {
            // The listener gets the friends list from this callback, not the zids that were just
            // cached.
            listener.onRequestComplete(friends);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        try {
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
