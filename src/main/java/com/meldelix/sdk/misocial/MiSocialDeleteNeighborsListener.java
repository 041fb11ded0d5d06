/*
 * Forwards the result of a delete-neighbors request to the caller's listener as it arrives,
 * guarding both callbacks so an exception from the caller is logged under "MiSocial" rather than
 * propagated.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

/**
 * Reports friends or the error back to caller
 **/
class MiSocialDeleteNeighborsListener implements SocialResponseListener<ArrayList<Friend>> {
    final SocialResponseListener listener;
    final MiSocial miSocial;

    MiSocialDeleteNeighborsListener(MiSocial miSocialRef, SocialResponseListener callback) {
        miSocial = miSocialRef;
        listener = callback;
    }

    @Override
    public void onRequestComplete(ArrayList<Friend> friends) {
        // We anyway call the callback with the friends
        try {
            // The friends go to the callback as given, even if null or empty; nothing is cached
            // here.
            listener.onRequestComplete(friends);
        } catch (Exception e) {
            // The exception is logged with its stack trace and swallowed, so whoever delivered the
            // result continues normally.
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        try {
            // Listener failures are logged, so the caller of onError never sees them.
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
