package com.meldelix.sdk.msc.ui.profile;

import android.widget.Toast;

import com.meldelix.sdk.wfn.manager.R;

/**
 * Failure result of the add-friend request; the add button stays visible for a retry.
 */
class MSCProfileViewClosure7x2 implements Runnable {
    final MSCProfileViewClosure7 listener;

    MSCProfileViewClosure7x2(MSCProfileViewClosure7 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.profileView.getContext(), R.string.MSC_Profiles_Add_Friend_Failed, Toast.LENGTH_SHORT).show();
    }
}
