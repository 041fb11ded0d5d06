/*
 * Re-enables the Facebook, email-login and anonymous buttons. The three button fields are read
 * from the activity when run is called, not when this object is built, so it acts on whichever
 * buttons the activity holds at that moment.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.ZAuthUtils;

/**
 * Puts the login choice buttons back into their idle state.
 */
class ZAuthAccountActivityResetLoginButtons implements Runnable
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityResetLoginButtons(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Only the Facebook button showed progress, so only that one needs its busy state hidden.
        ZAuthUtils.hideProgressBusy(activity.mFacebookButton);
        ZAuthUtils.enableButton(activity.mFacebookButton, true);

        ZAuthUtils.enableButton(activity.mLoginButton, true);

        ZAuthUtils.enableButton(activity.mAnonButton, true);
    }
}
