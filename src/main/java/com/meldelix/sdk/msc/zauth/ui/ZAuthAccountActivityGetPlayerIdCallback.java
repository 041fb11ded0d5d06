/*
 * Forwards the player id lookup's result and its errors unchanged to the wrapped callback.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Passes the player id found for the session's network on.
 */
class ZAuthAccountActivityGetPlayerIdCallback implements ZAuthCallback<String>
{
    final ZAuthAccountActivity activity;
    final ZAuthCallback<String> callback;
    final MscSession.SNID sessionMode;

    ZAuthAccountActivityGetPlayerIdCallback(ZAuthAccountActivity activity, ZAuthCallback<String> callback, MscSession.SNID sessionMode)
    {
        this.activity = activity;
        this.callback = callback;
        this.sessionMode = sessionMode;
    }

    @Override
    public void onSuccess(String playerId)
    {
        // The id is passed as received, null or empty values included; nothing is filtered here.
        callback.onSuccess(playerId);
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        callback.onError(error, msg);
    }
}
