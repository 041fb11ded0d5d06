/*
 * Completes a friend-list request for one social network. Successful results are stored in
 * MiSocial's cache under snid and then passed to the caller's listener, and errors are passed on
 * unchanged. Listener exceptions are logged under the MiSocial tag rather than propagated.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

/**
 * Reports friends back to caller
 **/
class MiSocialGetFriendsListener implements SocialResponseListener<ArrayList<Friend>> {
    final SocialResponseListener listener;
    /**
     * This is the network the friends belong to; it only selects where in the cache they are
     * stored and is never passed to the listener.
     */
    final SNID snid;
    final MiSocial miSocial;

    MiSocialGetFriendsListener(MiSocial miSocial, SNID snid, SocialResponseListener listener) {
        this.miSocial = miSocial;
        this.snid = snid;
        this.listener = listener;
    }

    @Override
    public void onRequestComplete(ArrayList<Friend> friends) {
        // Some friends to add to cache
        miSocial.mCache.storeFriendData(snid, friends);
        // A listener exception is logged after the cache is already updated.
        try {
            listener.onRequestComplete(friends);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        // Errors leave the cache unchanged and pass through unmapped.
        try {
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
