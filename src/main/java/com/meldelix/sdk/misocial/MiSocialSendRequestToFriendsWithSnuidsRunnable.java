/*
 * Stores the arguments of a friend request addressed by network user id so it can be posted and
 * run later. run forwards every field, unchanged and in constructor order, to
 * sendRequestToFriendsWithSnuidsImpl on the shared MiSocial instance.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.json.JSONArray;

/**
 * Defers sendRequestToFriendsWithSnuidsImpl; the ids here are network user ids, not zids.
 */
final class MiSocialSendRequestToFriendsWithSnuidsRunnable implements Runnable {

    final Activity activity;
    final SNID snid;
    final JSONArray friendSnUids;
    final String message;
    final String description;
    final Bundle optionalArgs;
    final SocialResponseListener listener;

    MiSocialSendRequestToFriendsWithSnuidsRunnable(Activity activity, SNID snid, JSONArray friendSnUids, String message,
                                  String description, Bundle optionalArgs, SocialResponseListener listenerRef) {
        this.activity = activity;
        this.snid = snid;
        // The array is handed on unchanged; nothing here checks its length or entries.
        this.friendSnUids = friendSnUids;
        this.message = message;
        this.description = description;
        this.optionalArgs = optionalArgs;
        // The listener is stored without a type argument; sendRequestToFriendsWithSnuidsImpl
        // decides what result it receives.
        this.listener = listenerRef;
    }

    @Override
    public void run() {
        // Looks up sMiSocialInstance at run time, so it must be set when the Runnable executes.
        MiSocial.sMiSocialInstance.sendRequestToFriendsWithSnuidsImpl(activity, this.snid, this.friendSnUids,
                this.message, this.description, this.optionalArgs, this.listener);
    }
}
