/*
 * Completes a request for friends who do not use the app, handled the same way as the app-using
 * variant. Results are cached under snid before the caller hears of them, and every failure
 * reaches the caller as error 411. Listener exceptions are logged, not thrown.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

/**
 * Property of MiSocial, handles callback after facebook RTU API call is complete.
 */
class MiSocialGetNonAppUsingFriendsListener implements SocialResponseListener<ArrayList<Friend>> {
    final SocialResponseListener listener;
    final SNID snid;
    final MiSocial miSocial;

    MiSocialGetNonAppUsingFriendsListener(MiSocial miSocial, SNID snid, SocialResponseListener listener) {
        this.miSocial = miSocial;
        this.snid = snid;
        this.listener = listener;
    }

    @Override
    public void onRequestComplete(ArrayList<Friend> friends) {
        // Some friends to add to cache
        miSocial.mCache.storeFriendData(snid, friends);
        // storeFriendData runs first and outside the try, so if it throws, the listener is never
        // called.
        try {
            listener.onRequestComplete(friends);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        try {
            // The original error is replaced by 411, so callers cannot tell the underlying
            // failure.
            listener.onError(411, "SNAPI/RTU get friends call failed");
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
