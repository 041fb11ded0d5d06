/*
 * Ends an anonymous login. It clears the busy indicator on the button and enables it again, then
 * ends the activity as a success in the ANONYMOUS_LOGIN context.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.widget.Button;

import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

class ZAuthAccountActivityEndAnonymousLogin implements Runnable
{
    final ZAuthAccountActivity activity;

    /**
     * The button that showed progress; it is also handed on to endActivity.
     */
    final Button button;

    ZAuthAccountActivityEndAnonymousLogin(ZAuthAccountActivity activity, Button button)
    {
        this.activity = activity;

        this.button = button;
    }

    @Override
    public void run()
    {
        ZAuthUtils.hideProgressBusy(button);

        ZAuthUtils.enableButton(button, true);

        // Anonymous login always reports success here, with an empty message and no extra data.
        activity.endActivity(true, ZAuthConstants.ZAuthClientContext.ANONYMOUS_LOGIN, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", button, null, null);
    }
}
