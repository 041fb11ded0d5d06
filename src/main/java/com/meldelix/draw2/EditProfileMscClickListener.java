/*
 * On click, opens the MSCManager singleton's edit-profile screen over the fragment's host
 * activity, passing the integer argument 1 unchanged.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.profile.EditProfileFragment;
import com.meldelix.sdk.msc.MSCManager;

public class EditProfileMscClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;

    public EditProfileMscClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MSCManager.getInstance().displayEditProfileScreen(1, this.fragment.getActivity());
    }
}
