/*
 * Finishes the token-based skip-prompt login. The Boolean value and the error kind are never
 * inspected: any success ends the activity, and any error sends the player to the login picker.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Ends a login with a GWF token that skips the prompt once the master token gave a game token;
 * otherwise the player picks a login.
 */
class ZAuthAccountActivitySkipPromptLoginCallback implements ZAuthCallback<Boolean>
{
    final ZAuthAccountActivity activity;

    ZAuthAccountActivitySkipPromptLoginCallback(ZAuthAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean value)
    {
        activity.endActivity(true, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN_SKIP_PROMPT,
            ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // The fallback changes views, so it is moved onto the UI thread. The success path calls
        // endActivity directly on whatever thread the callback arrives.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.removeSplashScreenAddContentAndGotoLoginPicker(null);
            }
        });
    }
}
