package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.profile.EditProfileFragment;

/**
 * Starts the upgrade to a Meldelix account, passing a callback that closes the screen on success.
 */
public class EditProfileZAuthClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;

    public EditProfileZAuthClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthManager.getInstance().upgradeToMeldelix(this.fragment.getActivity(), new EditProfileZAuthCallback(this));
    }
}
