/*
 * Listener for the anonymous sign-in. On success it hands off to
 * ZAuthAccountActivityEndAnonymousLogin on the UI thread. On failure it ends the activity as a
 * failed ANONYMOUS_LOGIN.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.widget.Button;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;

/**
 * Ends an anonymous login once the anonymous session exists.
 */
class ZAuthAccountActivityAnonymousConnectListener implements com.meldelix.core.anon.AnonymousAuth$AnonymousAuthListener
{
    final ZAuthAccountActivity activity;
    final Button button;

    ZAuthAccountActivityAnonymousConnectListener(ZAuthAccountActivity activity, Button button)
    {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onSuccess(String zid)
    {
        // The zid is not used here. runOnUiThread runs the end step at once when already on the UI
        // thread and posts it otherwise.
        activity.runOnUiThread(new ZAuthAccountActivityEndAnonymousLogin(activity, button));
    }

    @Override
    public void onError(int errorCode, String errorMsg)
    {
        // errorCode is dropped and every failure maps to ERROR_UNKNOWN; unlike success, this call
        // is not moved to the UI thread.
        activity.endActivity(false, ZAuthConstants.ZAuthClientContext.ANONYMOUS_LOGIN,
            ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, errorMsg, button, null, null);
    }
}
