/*
 * Click handler that opens the profile image selector for a result on the fragment's host
 * activity.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.profile.EditProfileFragment;
import com.meldelix.draw2.ui.profile.ProfileImageSelectorActivity;

public class EditProfileImageClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;

    public EditProfileImageClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Code 1008 tags this request, so whatever handles the selector's result must test for the
        // same value.
        ProfileImageSelectorActivity.startForResult(this.fragment.getActivity(), 1008);
    }
}
