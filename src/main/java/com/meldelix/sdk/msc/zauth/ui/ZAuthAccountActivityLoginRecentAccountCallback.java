/*
 * Both outcomes hop to the UI thread before changing screens. The welcome-back path needs a
 * non-null account from the lookup and mInShowSSOExperiment set on the activity. Missing either,
 * or any error, leads to the login picker.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Login without any token: a player in the single sign-on experiment whose device has a recent
 * account is welcomed back to it; everyone else picks a login.
 */
class ZAuthAccountActivityLoginRecentAccountCallback implements ZAuthCallback<AuthAccountInfo>
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityLoginRecentAccountCallback(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final AuthAccountInfo account)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (account != null && activity.mInShowSSOExperiment)
                {
                    // The splash is removed before the welcome-back screen is shown over the
                    // content.
                    activity.removeSplashScreenAndAddContent();
                    // The bundle marks the source, passes the email experiment flag and carries a
                    // ZAuthUserAccount built from the looked-up username and email, with the third
                    // argument null.
                    Bundle args = new Bundle();
                    args.putBoolean("com.meldelix.wfn.login.source.gwfsso", true);
                    args.putBoolean("com.meldelix.wfn.experiment.email", activity.mRemoveEmailChallengeExperiment);
                    args.putSerializable("com.meldelix.wfn.user.creds",
                        new ZAuthUserAccount(account.getUsername(), account.getEmailAddress(), null));
                    activity.showGwfSsoWelcomeBackScreen(args);
                }
                else
                {
                    activity.removeSplashScreenAddContentAndGotoLoginPicker(null);
                }
            }
        });
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The error details are not used.
                activity.removeSplashScreenAddContentAndGotoLoginPicker(null);
            }
        });
    }
}
