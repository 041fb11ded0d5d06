/*
 * Adapts the anonymous auth callback to a social response listener: a successful sign-in hands the
 * zid string to onRequestComplete, and errors pass straight through, with no caching or logging in
 * between.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.anon.AnonymousAuth$AnonymousAuthListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

class MiSocialAnonymousConnectListener implements AnonymousAuth$AnonymousAuthListener {
    final MiSocial miSocial;
    /**
     * Raw type, so the zid is delivered as the listener's result without a type check.
     */
    final SocialResponseListener listener;

    MiSocialAnonymousConnectListener(MiSocial miSocialRef, SocialResponseListener callback) {
        miSocial = miSocialRef;
        listener = callback;
    }

    @Override
    public void onSuccess (String zid){
        // Unlike the other closures, listener exceptions are not caught and reach the
        // AnonymousAuth caller.
        listener.onRequestComplete(zid);
    }

    @Override
    public void onError(int errorCode, String errorMsg){
        // The error code and message pass through unchanged.
        listener.onError(errorCode, errorMsg);
    }
}
