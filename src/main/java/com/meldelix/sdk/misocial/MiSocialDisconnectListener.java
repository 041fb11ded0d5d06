/*
 * Completes a disconnect from a social network. It records a success or failure track event timed
 * from startCallTime, removes the session for snid only on success, then forwards the result to
 * the caller's listener and logs any exception that listener throws.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * disconnectFromSN return listener
 */
class MiSocialDisconnectListener implements SocialResponseListener<Integer> {
    /**
     * This is the time the disconnect began; both track events measure from it rather than from
     * when the callback arrives.
     */
    final long startCallTime;
    final SocialResponseListener listener;
    final SNID snid;
    final MiSocial miSocial;


    MiSocialDisconnectListener(MiSocial misocialRef, long startTime, SNID snidRef, SocialResponseListener callback) {
        miSocial = misocialRef;
        startCallTime = startTime;
        snid = snidRef;
        listener = callback;
    }

    /**
     * The Integer result is not inspected, so any value that arrives here counts as success for
     * tracking and for removing the session.
     */
    @Override
    public void onRequestComplete(Integer errorResponse) {
        // Drop the session, then call the listener.
        TrackWrapper.genericLoginCountSuccess("misocial_disconnect:success", miSocial.mLoginCallUniqueId, null, startCallTime);
        // The session is deleted before the listener runs, so the listener sees it gone.
        miSocial.mSessionManager.deleteSession(this.snid);
        try {
            listener.onRequestComplete(errorResponse);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        // Do nothing, just call the listener.
        TrackWrapper.genericLoginCountFail("misocial_disconnect:error", miSocial.mLoginCallUniqueId, errorNumber, startCallTime);
        // On failure the session is left in place.
        try {
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
