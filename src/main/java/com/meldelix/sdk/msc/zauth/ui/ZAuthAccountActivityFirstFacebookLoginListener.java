/*
 * Both outcomes end the activity at once. Success reports SUCCESS under FACEBOOK_LOGIN_FIRST_TIME
 * with an empty message, and failure reports ERROR_UNKNOWN under FACEBOOK_LOGIN.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

/**
 * Ends a Facebook login started by the caller of the activity with its outcome.
 */
class ZAuthAccountActivityFirstFacebookLoginListener implements MscResponseListener<String>
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivityFirstFacebookLoginListener(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(MscTaskResult<String> result)
    {
        // The result value is ignored; any success counts.
        activity.endActivity(true, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN_FIRST_TIME,
            ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
    }

    @Override
    public void onError(MscMeldelixError error)
    {
        // The context differs from the success path, so a failure is never reported as a
        // first-time login; a null error gives an empty message.
        activity.endActivity(false, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN,
            ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, error == null ? "" : error.getMessage(), null, null, null);
    }
}
