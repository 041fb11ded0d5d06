package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.ZAuthUtils;

/**
 * Puts the login choice buttons back into their idle state.
 */
class ZAuthAccountActivityClosure2 implements Runnable
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityClosure2(ZAuthAccountActivity activity)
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
