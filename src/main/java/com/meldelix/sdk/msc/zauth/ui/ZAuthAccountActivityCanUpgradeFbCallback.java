/*
 * Decides where a Facebook-to-WFN upgrade goes. A yes opens email entry with the upgrade
 * arguments, and a no ends the activity as a successful plain Facebook login. An error ends it as
 * a failed upgrade.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;

import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Upgrading a Facebook login to WFN: a Facebook account that can be moved goes on to enter an
 * email address for the new WFN account; one that cannot ends the flow as a plain Facebook login.
 */
class ZAuthAccountActivityCanUpgradeFbCallback implements ZAuthCallback<Boolean>
{
    final ZAuthAccountActivity activity;
    final Bundle upgradeArgs;

    ZAuthAccountActivityCanUpgradeFbCallback(ZAuthAccountActivity activity, Bundle upgradeArgs)
    {
        this.activity = activity;
        this.upgradeArgs = upgradeArgs;
    }

    @Override
    public void onSuccess(final Boolean canUpgrade)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Boolean.TRUE.equals treats null as false, so a null answer ends as a Facebook
                // login instead of throwing.
                if (Boolean.TRUE.equals(canUpgrade))
                {
                    activity.showEnterEmail(upgradeArgs);
                }
                else
                {
                    // Reported as SUCCESS under FACEBOOK_LOGIN, not FACEBOOK_UPGRADE, with an
                    // empty message.
                    activity.endActivity(true, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN,
                        ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
                }
            }
        });
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // Unlike the success path, this call is not posted to the UI thread.
        activity.endActivity(false, ZAuthConstants.ZAuthClientContext.FACEBOOK_UPGRADE,
            ZAuthConstants.ZAuthClientResponseCode.ERROR_UPGRADE_FB_TO_WFN, msg, null, null, null);
    }
}
