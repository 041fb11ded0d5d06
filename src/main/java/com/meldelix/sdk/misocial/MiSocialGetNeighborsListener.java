/*
 * Forwards a neighbor lookup result, or an error, to the caller's listener, catching and logging
 * any exception the listener throws. Unlike the deny-neighbors and friend listeners, it neither
 * reads nor writes MiSocial's cache.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

/**
 * Reports friends back to caller
 **/
class MiSocialGetNeighborsListener implements SocialResponseListener<ArrayList<Friend>> {

    final SocialResponseListener listener;
    final MiSocial miSocial;

    /**
     * Neither argument is checked; with a null callback, each callback logs the resulting
     * NullPointerException instead of failing.
     */
    MiSocialGetNeighborsListener(MiSocial miSocialRef, SocialResponseListener callback) {
        miSocial = miSocialRef;
        listener = callback;
    }

    @Override
    public void onRequestComplete(ArrayList<Friend> friends) {
        // Results pass through unchanged; the wrapper only stops listener exceptions from reaching
        // the caller.
        try {
            listener.onRequestComplete(friends);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        // Error number and message are forwarded as received, with no remapping.
        try {
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
