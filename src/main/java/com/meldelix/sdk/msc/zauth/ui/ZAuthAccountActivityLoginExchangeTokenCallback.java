/*
 * Both outcomes switch to the UI thread before touching the activity. Success only picks the next
 * screen: the promotion when it was requested and MSCManager reports it shown, otherwise the email
 * check. Failure sends the user to the login picker whatever the error.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * After the game token was renewed at login: shows the games cross-promotion when due, otherwise
 * goes on to the email verification check. When the renewal fails, the player picks a login.
 */
class ZAuthAccountActivityLoginExchangeTokenCallback implements ZAuthCallback<AuthTokenInfo>
{
    final ZAuthAccountActivity activity;
    final boolean shouldShowXpromo;
    final ZAuthConstants.ZAuthClientContext context;

    ZAuthAccountActivityLoginExchangeTokenCallback(ZAuthAccountActivity activity, boolean shouldShowXpromo, ZAuthConstants.ZAuthClientContext context)
    {
        this.activity = activity;
        this.shouldShowXpromo = shouldShowXpromo;
        this.context = context;
    }

    @Override
    public void onSuccess(AuthTokenInfo info)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean showingXPromo = false;
                if (shouldShowXpromo)
                {
                    // Saved on the activity before the promotion is shown, because in that branch
                    // the context is not passed on to displayEmailNotVerifiedIfNeeded.
                    activity.mCurrentAuthContext = context;
                    showingXPromo = MSCManager.getInstance().displayGamesXpromo(activity);
                }
                // Falls through to the email check when no promotion was requested or
                // displayGamesXpromo returned false.
                if (!showingXPromo)
                {
                    activity.displayEmailNotVerifiedIfNeeded(context, false);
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
                // The error code and message are dropped.
                activity.removeSplashScreenAddContentAndGotoLoginPicker(null);
            }
        });
    }
}
