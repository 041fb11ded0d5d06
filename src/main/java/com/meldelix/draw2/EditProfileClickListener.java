/*
 * Logs a settings edit_profile click, then opens EditProfileActivity for a result.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.profile.EditProfileActivity;

class EditProfileClickListener implements View.OnClickListener {

    final ProfileFragment2 owner;

    EditProfileClickListener(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("settings", "edit_profile", "clicked", "");

        final Intent intent = new Intent(owner.getSherlockActivity(), EditProfileActivity.class);
        // Started through the fragment, so the result returns to the owner fragment's
        // onActivityResult with request code 1000.
        owner.startActivityForResult(intent, 1000);
    }

}
