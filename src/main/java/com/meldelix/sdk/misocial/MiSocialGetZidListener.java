/*
 * Turns a friend lookup into a single zid. When the lookup returns, it records a zids_map track
 * event, then hands the caller the zid of the first Friend in the list, or error 420 if the list
 * is null or empty. Lookup errors are tracked and forwarded with their own number and message.
 * This class keeps no MiSocial reference, so both track events read the login id from the static
 * MiSocial.sMiSocialInstance.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

/**
 * Returns the zid from facebook user id returned in the user's facebook friends
 */
final class MiSocialGetZidListener implements SocialResponseListener<ArrayList<Friend>> {
    final SocialResponseListener listener;
    /**
     * This is the start time of the lookup; both the success and failure track events measure from
     * it.
     */
    final long startCallTime;

    MiSocialGetZidListener(long startTime, SocialResponseListener callback) {
        startCallTime = startTime;
        listener = callback;
    }
    @Override
    public void onRequestComplete(ArrayList<Friend> retFriends) {
        // The track event uses the shared instance's login id, so sMiSocialInstance must be set
        // before this runs.
        TrackWrapper.genericLoginCountSuccess("misocial_zids_map:success", MiSocial.sMiSocialInstance.mLoginCallUniqueId, null, startCallTime);
        // A null or empty list becomes error 420, because there is no entry to take a zid from.
        if (retFriends == null || retFriends.size() < 1) {
            // Safeguard if there are no facebook friends
            listener.onError(420, "Couldn't get user's zid for fb sn");
        } else {
            // Only the first entry is read; it is taken as the current user's mapping.
            String zid = retFriends.get(0).mZid;
            try {
                // This call is guarded, but the 420 error call above is not.
                listener.onRequestComplete(zid);
            } catch (Exception e) {
                Log.e("MiSocial", "Callback on the listener failed", e);
            }
        }
    }

    @Override
    public void onError(int errorNumber, String errorMessage) {
        // Unlike the empty-list case, a real lookup error keeps its own number instead of becoming
        // 420.
        TrackWrapper.genericLoginCountFail("misocial_zids_map:error", MiSocial.sMiSocialInstance.mLoginCallUniqueId, errorNumber, startCallTime);
        try {
            listener.onError(errorNumber, errorMessage);
        } catch (Exception e) {
            Log.e("MiSocial", "Callback on the listener failed", e);
        }
    }
}
