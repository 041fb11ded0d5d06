/*
 * Continues a Facebook relogin once the Facebook call returns. On success it reads the saved
 * player id from the shared preferences. With none saved, it asks the activity for one using the
 * Facebook zid and leaves the rest to playerIdCallback. Otherwise it re-enables the two buttons
 * and finishes through notifyListenersAndFinish with the saved id as an extra field. The success
 * flag, context, code and message come from construction and are reported as they are on every
 * finishing path, errors included.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.widget.Button;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

import java.util.HashMap;

/**
 * Runs after a Facebook call. It either fetches a player id or reports straight away with the
 * saved one.
 */
class ZAuthAccountActivityFacebookReloginListener implements MscResponseListener<String>
{
    final ZAuthAccountActivity activity;
    /**
     * Raw ZAuthCallback that receives the player id lookup; this listener never calls it itself.
     */
    final ZAuthCallback playerIdCallback;

    final Button primaryButton;
    final Button secondaryButton;

    /**
     * The outcome to report; the Facebook result is never inspected beyond its null check.
     */
    final boolean success;
    final ZAuthConstants.ZAuthClientContext context;
    final ZAuthConstants.ZAuthClientResponseCode code;
    final String message;

    ZAuthAccountActivityFacebookReloginListener(ZAuthAccountActivity activity, ZAuthCallback playerIdCallback, Button primaryButton, Button secondaryButton, boolean success, ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String message)
    {
        this.activity = activity;
        this.playerIdCallback = playerIdCallback;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.success = success;
        this.context = context;
        this.code = code;
        this.message = message;
    }

    @Override
    public void onSuccess(MscTaskResult<String> result)
    {
        // A null result produces no callback at all, so the buttons stay busy and the activity
        // stays open.
        if (result != null)
        {
            // The empty default makes a missing key and an empty saved id the same case.
            String localPlayerId = activity.mSharedPrefs.getString("user.player.id", "");

            // An empty saved id means a lookup is needed. That lookup finishes through
            // playerIdCallback rather than here.
            if(StringUtils.isEmpty(localPlayerId)) // no local player ID, we need to retrieve one.
            {
                activity.getPlayerId(MscSession.SNID.Facebook, activity.mZAuthClient.getFacebookZid(), false, playerIdCallback);
            }
            else // already have a local player id, just keep going
            {
                // Only two buttons are tracked, so the third slot is null.
                activity.hideProgressAndEnableButtons(primaryButton, secondaryButton, null);

                HashMap<String, String> extraFields = new HashMap<String, String>();

                extraFields.put("com.meldelix.wfn.user.player.id", localPlayerId);

                activity.notifyListenersAndFinish(success, context, code, message, extraFields);
            }
        }
    }

    /**
     * An error still reports the held success flag and code, only without a player id field.
     */
    @Override
    public void onError(MscMeldelixError error)
    {
        Log.e("ZAuthAccountActivity", "Error: " + error.getMessage());

        activity.hideProgressAndEnableButtons(primaryButton, secondaryButton, null);

        activity.notifyListenersAndFinish(success, context, code, message, null);
    }
}
