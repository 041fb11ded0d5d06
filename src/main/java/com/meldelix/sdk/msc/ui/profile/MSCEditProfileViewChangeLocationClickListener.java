/*
 * Bound to one MSCEditProfileView at construction. On each click it reads that view's delegate at
 * that moment, so a delegate set after the listener was attached is still used.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

class MSCEditProfileViewChangeLocationClickListener implements View.OnClickListener {
    final MSCEditProfileView profileView;

    MSCEditProfileViewChangeLocationClickListener(MSCEditProfileView profileView) {
        this.profileView = profileView;
    }

    /**
     * Location change is left entirely to the delegate; without one the click has no effect.
     */
    public void onClick(View v) {
        if (this.profileView.mDelegate != null) {
            this.profileView.mDelegate.onChangeLocationClick(this.profileView);
        }
    }
}
