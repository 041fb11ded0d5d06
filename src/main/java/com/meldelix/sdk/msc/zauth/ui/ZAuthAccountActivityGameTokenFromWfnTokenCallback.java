/*
 * Adapter around a raw ZAuthCallback. The token info is never read, so the caller learns only that
 * the exchange succeeded, while errors pass through with their code and message.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Turns a token result into a Boolean callback and drops the token details.
 */
class ZAuthAccountActivityGameTokenFromWfnTokenCallback implements ZAuthCallback<AuthTokenInfo>
{
    final ZAuthAccountActivity activity;
    /**
     * Raw type, so onSuccess(true) compiles whatever result type the callback was declared with.
     */
    final ZAuthCallback callback;

    ZAuthAccountActivityGameTokenFromWfnTokenCallback(ZAuthAccountActivity activity, ZAuthCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AuthTokenInfo info)
    {
        // success is always reported as true here
        this.callback.onSuccess(true);
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        this.callback.onError(error,msg);
    }
}
