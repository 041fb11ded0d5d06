/*
 * Marks the owning edit-profile view's email as changed by setting its mEmailChanged flag on every
 * text change. The before-change and after-change callbacks are empty.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.text.Editable;
import android.text.TextWatcher;

class MSCEditProfileViewEmailChangedWatcher implements TextWatcher {
    final MSCEditProfileView profileView;

    MSCEditProfileViewEmailChangedWatcher(MSCEditProfileView view) {
        this.profileView = view;
    }

    public void beforeTextChanged(CharSequence chars, int start, int old, int start2) {
    }

    /**
     * Fires on any edit, including a programmatic setText, so the email-changed flag never resets
     * here; only the owning view can clear it.
     */
    public void onTextChanged(CharSequence chars, int start, int old, int start2) {
        // Even an edit that restores the original text sets the flag.
        this.profileView.mEmailChanged = true;
    }

    public void afterTextChanged(Editable editable) {
    }
}
