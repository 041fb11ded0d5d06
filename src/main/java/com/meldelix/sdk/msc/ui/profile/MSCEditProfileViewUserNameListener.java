/*
 * Handles the finished username text of the edit-profile view. An edit equal to mStartingUsername
 * is only logged. A different one shows a busy spinner on the username cell, asks the delegate to
 * change the name and calls onDataChanged. For example, starting name "sam" edited to "sam" logs
 * and returns, while "sam2" triggers the change.
 */
package com.meldelix.sdk.msc.ui.profile;

import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.wfn.manager.R;

class MSCEditProfileViewUserNameListener implements CustomEditTextView.CustomEditTextListener {
    final MSCEditProfileView profileView;

    MSCEditProfileViewUserNameListener(MSCEditProfileView profileView) {
        this.profileView = profileView;
    }

    /**
     * Clears any earlier error first; the busy spinner and delegate call happen only when the name
     * differs from the starting one. s must not be null.
     */
    public void textChanged(String s) {
        this.profileView.hideErrorPop();
        if (this.profileView.mDelegate != null) {
            if (!s.equals(this.profileView.mStartingUsername)) {
                this.profileView.mUsernameCell.pushNextButtonImage(R.drawable.busy_progress_dark);
                this.profileView.mDelegate.onChangeUserNameClick(this.profileView, s);
                this.profileView.onDataChanged();
                return;
            }
            Log.d(MSCEditProfileView.TAG, "Username not actually changed");
        }
    }
}
