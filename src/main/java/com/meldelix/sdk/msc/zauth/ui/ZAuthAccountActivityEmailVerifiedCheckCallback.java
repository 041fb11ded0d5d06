/*
 * Handles the account lookup that follows a login. onSuccess moves to the UI thread, then either
 * ends the activity with SUCCESS or hands the info to the activity's email check. onError ends at
 * once, and endActivityOnError decides between a failure and a plain success. The three fields are
 * set at construction and shared by both paths.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Ends the login once the account's email is known to be verified; otherwise the email
 * verification screen may be shown first (always, when it was asked for).
 */
class ZAuthAccountActivityEmailVerifiedCheckCallback implements ZAuthCallback<AuthAccountInfo>
{
    final ZAuthAccountActivity activity;
    final ZAuthConstants.ZAuthClientContext context;
    /**
     * True makes a lookup error end as a failure, while false treats it as a signed-in success;
     * the flag is also passed on to checkIfEmailIsVerified.
     */
    final boolean endActivityOnError;

    ZAuthAccountActivityEmailVerifiedCheckCallback(ZAuthAccountActivity activity, ZAuthConstants.ZAuthClientContext context, boolean endActivityOnError)
    {
        this.activity = activity;
        this.context = context;
        this.endActivityOnError = endActivityOnError;
    }

    @Override
    public void onSuccess(final AuthAccountInfo info)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null info counts the same as a verified account, so a lookup that returns no
                // body still finishes the login.
                if (info == null || info.isVerified())
                {
                    activity.endActivity(true, context, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
                }
                else
                {
                    activity.checkIfEmailIsVerified(context, info, endActivityOnError);
                }
            }
        });
    }

    /**
     * Without the account details the user is still signed in, unless the check itself was what
     * the caller asked for.
     */
    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        if (endActivityOnError)
        {
            // Only NoActiveNetworkError gets its own response code; every other error becomes
            // ERROR_UNKNOWN and carries the server's msg.
            activity.endActivity(false, context, error == ZAuthErrors.NoActiveNetworkError
                ? ZAuthConstants.ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK
                : ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, msg, null, null, null);
        }
        else
        {
            activity.endActivity(true, context, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
        }
    }
}
