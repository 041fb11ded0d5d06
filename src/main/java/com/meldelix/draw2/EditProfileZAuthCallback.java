/*
 * Closes the edit-profile screen once the upgrade succeeds, reaching the fragment through the
 * click listener that created this callback. Errors leave the screen open.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;

/**
 * Result handler for the Meldelix upgrade started from the edit-profile screen.
 */
class EditProfileZAuthCallback implements AuthCallback {
    final EditProfileZAuthClickListener listener;

    EditProfileZAuthCallback(EditProfileZAuthClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        this.listener.fragment.getActivity().finish();
    }

    @Override
    public void onError(ZAuthConstants.ZAuthClientContext clientContext, ZAuthConstants.ZAuthClientResponseCode responseCode, String errorElementId) {
    }
}
