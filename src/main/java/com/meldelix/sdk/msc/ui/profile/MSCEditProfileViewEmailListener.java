/*
 * Handles the finished text of the email cell in the edit-profile view. It clears the error popup
 * and shows a busy spinner. Then it either restores the cell, when the email matches the starting
 * one, or forwards the new email to the delegate and signals a data change.
 */
package com.meldelix.sdk.msc.ui.profile;

import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.wfn.manager.R;

class MSCEditProfileViewEmailListener implements CustomEditTextView.CustomEditTextListener {
    final MSCEditProfileView profileView;

    MSCEditProfileViewEmailListener(MSCEditProfileView profileView) {
        this.profileView = profileView;
    }

    /**
     * Unlike the username listener, the spinner is pushed before the equality check, so an
     * unchanged email must call restoreEmailCell to undo it. currentText must not be null.
     */
    public void textChanged(String currentText) {
        // Runs even with no delegate, so the popup is cleared either way.
        this.profileView.hideErrorPop();
        if (this.profileView.mDelegate != null) {
            this.profileView.mEmailCell.pushNextButtonImage(R.drawable.busy_progress_dark);
            if (currentText.equals(this.profileView.mStartingEmail)) {
                Log.d(MSCEditProfileView.TAG, "Email not actually changed");
                this.profileView.restoreEmailCell();
                return;
            }
            this.profileView.mDelegate.onChangeEmailClick(this.profileView, currentText);
            this.profileView.onDataChanged();
        }
    }
}
