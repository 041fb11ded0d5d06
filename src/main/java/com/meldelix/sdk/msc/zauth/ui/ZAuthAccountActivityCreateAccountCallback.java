/*
 * Sits between account creation and the caller. On success it passes the new token to the activity
 * and then answers with an AuthAccountInfo built from the token and the known username. On error
 * it passes the failure straight through.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * After an account is created, hands the token to the authenticator and answers the new account.
 */
class ZAuthAccountActivityCreateAccountCallback implements ZAuthCallback<AuthTokenInfo>
{
    final ZAuthAccountActivity activity;
    final String username;
    final ZAuthCallback<AuthAccountInfo> callback;

    ZAuthAccountActivityCreateAccountCallback(ZAuthAccountActivity activity, String username, ZAuthCallback<AuthAccountInfo> callback)
    {
        this.activity = activity;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AuthTokenInfo info)
    {
        // Runs before the caller is told, so the token is already with the activity when the
        // callback fires.
        activity.onCreateSucceed(info.getToken());
        // Built from the token's zid, the username given at construction and the client's
        // KEY_ACCOUNT user data field.
        callback.onSuccess(new AuthAccountInfo(info.getZid(), username, null, false,
            activity.mZAuthClient.getUserDataField(com.meldelix.sdk.msc.zauth.ZAuthClient.KEY_ACCOUNT)));
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // onCreateSucceed is not called on failure.
        callback.onError(error, msg);
    }
}
