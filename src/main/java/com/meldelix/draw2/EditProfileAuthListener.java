/*
 * Callback for a ZAuth flow started from the edit-profile screen. On success it makes the fragment
 * update its ZAuth cell; on error it does nothing, so the screen stays as it was.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.EditProfileActivity;
import com.meldelix.draw2.ui.profile.EditProfileFragment;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

public class EditProfileAuthListener implements AuthCallback {
    final EditProfileActivity activity;
    final EditProfileFragment fragment;

    public EditProfileAuthListener(EditProfileActivity activity, EditProfileFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        this.fragment.updateZauthCell();
    }

    @Override
    public void onError(ZAuthConstants.ZAuthClientContext clientContext, ZAuthConstants.ZAuthClientResponseCode responseCode, String errorMessageId) {
    }
}
