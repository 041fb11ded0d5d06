/*
 * Handles the token login that follows a Facebook to WFN upgrade. Success hands the token to the
 * activity, updates the profile and ends the activity as a WFN_LOGIN success. Any error ends it as
 * a failure. The account and button come from construction and are used only on these two paths.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.widget.Button;

import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Finishes the upgrade from Facebook to WFN and copies the account's birthday to the profile when
 * there is one.
 */
class ZAuthAccountActivityHoistGwfAccountWithFbCallback implements ZAuthCallback<AuthTokenInfo>
{
    final ZAuthAccountActivity activity;

    /**
     * Read only for its birthday; a null birthday leaves the profile untouched.
     */
    final ZAuthUserAccount account;

    final Button button;

    ZAuthAccountActivityHoistGwfAccountWithFbCallback(ZAuthAccountActivity activity, ZAuthUserAccount account, Button button)
    {
        this.activity = activity;
        this.account = account;
        this.button = button;
    }

    @Override
    public void onSuccess(AuthTokenInfo info)
    {
        activity.onLoginSucceed(info.getToken());

        if(account.getBirthday() != null)
        {
            // The profile is keyed by the zid in the returned token info, not by anything in the
            // account.
            ProfilesController.getInstance(activity).updateProfile(info.getZid(), new String[]{"birthday"}, new String[]{account.getBirthday()});
        }

        activity.endActivity(true, ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "Upgrade from FB to WFN was Successful", button, null, null);
    }

    /**
     * Every failure is reported as ERROR_UPGRADE_FB_TO_WFN with a generic message, and the
     * server's msg is dropped.
     */
    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        activity.endActivity(false, ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthConstants.ZAuthClientResponseCode.ERROR_UPGRADE_FB_TO_WFN, "Internal Error", button, null, null);
    }
}
