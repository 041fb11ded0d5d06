/*
 * Forwards clicks on the first-name privacy control to the delegate of the owning privacy view. It
 * passes that view along, so one delegate can serve several views.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

class MSCEditProfilePrivacyViewFirstNameClickListener
    implements View.OnClickListener
{

    final MSCEditProfilePrivacyView privacyView;

    /**
     * Does nothing if no delegate is set yet.
     */
    public void onClick(View view)
    {
        if (privacyView.mDelegate != null)
        {
            privacyView.mDelegate.onChangeFirstNamePrivacyClick(privacyView);
        }
    }

    MSCEditProfilePrivacyViewFirstNameClickListener(MSCEditProfilePrivacyView privacyView)
    {
        this.privacyView = privacyView;
    }
}
