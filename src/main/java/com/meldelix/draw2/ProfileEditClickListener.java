/*
 * Opens the edit-profile screen for the user shown in the profile fragment, passing that user's id
 * under ProfileActivity.EXTRA_IDENTIFIER.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.profile.EditProfileActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.draw2.ui.profile.ProfileFragment;

public class ProfileEditClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    public ProfileEditClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The intent uses the fragment's Sherlock activity as its context and is then launched
        // through the fragment itself.
        Intent intent = new Intent(this.fragment.getSherlockActivity(), EditProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_IDENTIFIER, ProfileFragment.getUserId(this.fragment));
        this.fragment.startActivity(intent);
    }
}
