/*
 * Passes each finished last-name edit from the edit-profile view to its delegate unchanged. Unlike
 * the username and email listeners, it compares with no starting value, shows no spinner and does
 * not call onDataChanged.
 */
package com.meldelix.sdk.msc.ui.profile;

import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;

class MSCEditProfileViewLastNameListener implements CustomEditTextView.CustomEditTextListener {
    final MSCEditProfileView profileView;

    MSCEditProfileViewLastNameListener(MSCEditProfileView profileView) {
        this.profileView = profileView;
    }

    /**
     * Forwards the edited last name; does nothing when no delegate is attached, so edits are
     * silently dropped.
     */
    public void textChanged(String name) {
        if (this.profileView.mDelegate != null) {
            this.profileView.mDelegate.onChangeLastNameClick(this.profileView, name);
        }
    }
}
