/*
 * Runs on the profile view's thread after MSCProfileViewAddFriendListener reports success. It
 * shows a short toast and removes the add button from the layout.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldelix.sdk.wfn.manager.R;

/**
 * Success result of the add-friend request: toast it and hide the variant-0 add button.
 */
class MSCProfileViewAddFriendSucceededTask implements Runnable {
    final MSCProfileViewAddFriendListener listener;

    MSCProfileViewAddFriendSucceededTask(MSCProfileViewAddFriendListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only add_friend_button is hidden, even when variant 1 showed the other button.
        Toast.makeText(listener.profileView.getContext(), R.string.MSC_Profiles_Add_Friend_Succeeded, Toast.LENGTH_SHORT).show();
        ((ImageView) listener.profileView.findViewById(R.id.add_friend_button)).setVisibility(View.GONE);
    }
}
