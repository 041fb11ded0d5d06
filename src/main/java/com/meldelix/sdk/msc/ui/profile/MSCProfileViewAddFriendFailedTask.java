/*
 * Posted by MSCProfileViewAddFriendListener when the request fails. On the view's thread it shows
 * a short failure toast, using the context of the listener's profile view.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.widget.Toast;

import com.meldelix.sdk.wfn.manager.R;

/**
 * Failure result of the add-friend request; the add button stays visible for a retry.
 */
class MSCProfileViewAddFriendFailedTask implements Runnable {
    final MSCProfileViewAddFriendListener listener;

    MSCProfileViewAddFriendFailedTask(MSCProfileViewAddFriendListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.profileView.getContext(), R.string.MSC_Profiles_Add_Friend_Failed, Toast.LENGTH_SHORT).show();
    }
}
