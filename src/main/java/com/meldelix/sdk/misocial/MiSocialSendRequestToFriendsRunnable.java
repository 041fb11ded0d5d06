/*
 * Stores the arguments of a friend request addressed by zid so the call can be posted and made
 * later. When run, it calls sendRequestToFriendsImpl on the shared MiSocial instance and passes
 * every field in the order it was received. The fields are final and are only read in run.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.json.JSONArray;

/**
 * Holds the arguments so sendRequestToFriendsImpl can run later, for example on another thread.
 */
final class MiSocialSendRequestToFriendsRunnable implements Runnable {

    final Activity activity;
    final SNID snid;
    final JSONArray friendSnZids;
    final String message;
    final String description;
    final Bundle optionalArgs;
    final SocialResponseListener listener;

    MiSocialSendRequestToFriendsRunnable(Activity activity, SNID snid, JSONArray friendSnZids, String message, String description,
                        Bundle optionalArgs, SocialResponseListener listenerRef) {
        this.activity = activity;
        this.snid = snid;
        // These zids are handed to sendRequestToFriendsImpl unchanged; nothing here checks the
        // array.
        this.friendSnZids = friendSnZids;
        this.message = message;
        this.description = description;
        this.optionalArgs = optionalArgs;
        // The listener is stored without a type argument, so the result type it receives is
        // decided by sendRequestToFriendsImpl.
        this.listener = listenerRef;
    }

    @Override
    public void run() {
        // Runs on the shared instance at call time, not one captured at construction, so
        // sMiSocialInstance must be set.
        MiSocial.sMiSocialInstance.sendRequestToFriendsImpl(activity, this.snid, this.friendSnZids,
                this.message, this.description, this.optionalArgs, this.listener);
    }
}
