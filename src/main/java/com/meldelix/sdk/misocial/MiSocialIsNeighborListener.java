/*
 * Relays the Boolean outcome of a neighbor check to the caller's listener. Any exception the
 * listener throws is caught and logged, so it never reaches the code that delivered the result.
 * Errors are relayed the same way.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Reports success/error on a boolean operation.
 */
class MiSocialIsNeighborListener implements SocialResponseListener<Boolean> {
    final MiSocial miSocial;
    final SocialResponseListener listener;

    /**
     * A null callback is not rejected here; each callback then logs the resulting
     * NullPointerException.
     */
    MiSocialIsNeighborListener(MiSocial miSocialRef, SocialResponseListener callback) {
        miSocial = miSocialRef;
        listener = callback;
    }

    @Override
    public void onRequestComplete(Boolean result) {
        try {
            // The Boolean is forwarded unchanged, including null; listener exceptions are only
            // logged.
            listener.onRequestComplete(result);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        try {
            // The error number and message reach the listener unmapped.
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
