/*
 * Chains two requests so the caller gets one answer. Once the token arrives, the account info is
 * fetched for mAppId and its result goes to the wrapped callback.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * After an email login, hands the token to the authenticator and answers the account's details.
 */
class ZAuthAccountActivityLoginCallback implements ZAuthCallback<AuthTokenInfo>
{
    final ZAuthAccountActivity activity;
    final ZAuthCallback<AuthAccountInfo> callback;

    ZAuthAccountActivityLoginCallback(ZAuthAccountActivity activity, ZAuthCallback<AuthAccountInfo> callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AuthTokenInfo info)
    {
        activity.onLoginSucceed(info.getToken());
        activity.mZAuthClient.getAccountInfoByZid(activity.mAppId, callback);
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // A login error skips the lookup and reaches the same callback in the same form as a
        // lookup error.
        callback.onError(error, msg);
    }
}
