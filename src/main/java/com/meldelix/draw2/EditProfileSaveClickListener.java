/*
 * Validates and saves the edit-profile form when clicked. The name length is checked first. On
 * success the bio and display name are written to the profile user and sent as a map to the user
 * cache model, then the static current image URL is cleared and the host activity is closed.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.profile.EditProfileFragment;

import java.util.HashMap;
import java.util.Map;

public class EditProfileSaveClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;

    public EditProfileSaveClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both bounds are inclusive: with a minimum of 3 and a maximum of 20, a 2-character name
        // fails while 3 or 20 characters pass.
        if (EditProfileFragment.getNameEdit(this.fragment).length() < EditProfileFragment.getDisplayNameMinLength(this.fragment) || EditProfileFragment.getNameEdit(this.fragment).length() > EditProfileFragment.getDisplayNameMaxLength(this.fragment)) {
            Toast.makeText(SomethingApplication.getAppContext(), "Name must be between " + EditProfileFragment.getDisplayNameMinLength(this.fragment) + " and " + EditProfileFragment.getDisplayNameMaxLength(this.fragment) + " characters.", Toast.LENGTH_LONG).show();
            // Returning here leaves the profile user, the cache and the screen untouched.
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        String bio = EditProfileFragment.getBioEdit(this.fragment).getText().toString();
        String displayName = EditProfileFragment.getNameEdit(this.fragment).getText().toString();
        EditProfileFragment.getProfileUser(this.fragment).setBio(bio);
        EditProfileFragment.getProfileUser(this.fragment).setDisplayName(displayName);
        map.put("bio", bio);
        map.put("displayName", displayName);
        map.put("profileUrl", EditProfileFragment.getProfileUser(this.fragment).getProfileUrl());
        SomethingApplication.getDataManager().getUserCacheModel().updateCurrentUserWithMapData(map);
        EditProfileFragment.setCurrentImageUrl((String) null);
        this.fragment.getActivity().finish();
    }
}
