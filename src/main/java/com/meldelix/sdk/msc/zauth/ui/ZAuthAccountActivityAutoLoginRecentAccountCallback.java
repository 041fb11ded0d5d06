/*
 * Receives the most recent account lookup and routes the player on the UI thread. It clears the
 * button's busy state, then opens either the welcome back screen with that account's details or
 * the email entry screen. Both screens receive the same source flag.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.widget.Button;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Single sign-on from the login picker: the account last used on the device is offered on the
 * welcome back screen; without one the player enters an email address.
 */
class ZAuthAccountActivityAutoLoginRecentAccountCallback implements ZAuthCallback<AuthAccountInfo>
{
    final ZAuthAccountActivity activity;
    final Button button;

    ZAuthAccountActivityAutoLoginRecentAccountCallback(ZAuthAccountActivity activity, Button button)
    {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onSuccess(final AuthAccountInfo account)
    {
        // All UI work is moved to the UI thread because this callback may arrive on another
        // thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ZAuthUtils.hideProgressBusy(button);
                ZAuthUtils.enableButton(button, true);
                Bundle args = new Bundle();
                // Set in both branches, so either screen knows it was reached through GWF SSO.
                args.putBoolean("com.meldelix.wfn.login.source.gwfsso", true);
                if (account != null)
                {
                    // Only the username and email are carried over; the third field is left null.
                    args.putSerializable("com.meldelix.wfn.user.creds",
                        new ZAuthUserAccount(account.getUsername(), account.getEmailAddress(), null));
                    activity.showGwfSsoWelcomeBackScreen(args);
                }
                else
                {
                    activity.showEnterEmail(args);
                }
            }
        });
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // A failed lookup only hides the progress and re-enables the button; no next screen is
        // opened.
        activity.hideProgressAndEnableButtons(button, null, null);
    }
}
