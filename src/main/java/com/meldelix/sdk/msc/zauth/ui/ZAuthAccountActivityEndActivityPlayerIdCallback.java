/*
 * Settles which player id a finished login reports. onSuccess compares the local id from
 * MSCManager with the server's result. When they agree or one is empty, it saves the chosen id
 * under "user.player.id", re-enables the buttons and finishes through notifyListenersAndFinish
 * with the id as an extra field. When they differ, it packs both ids plus the held outcome into a
 * Bundle for the conflict screen. onError reports to the error listeners and closes the activity.
 * The outcome fields are fixed at construction, so every path reports the login that created this
 * callback.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

import java.util.HashMap;

/**
 * Compares the player id from the server with the local one and asks the user to choose when they
 * differ.
 */
class ZAuthAccountActivityEndActivityPlayerIdCallback implements ZAuthCallback<String>
{
    final ZAuthAccountActivity activity;

    /**
     * These four fields hold the login outcome, which is reported unchanged once the player id is
     * settled.
     */
    final boolean success;
    final ZAuthConstants.ZAuthClientContext contextToReport;
    final ZAuthConstants.ZAuthClientResponseCode code;
    final String message;

    /**
     * The buttons whose busy state is cleared on either path; any of them may be null.
     */
    final Button primaryButton;
    final Button secondaryButton;
    final Button tertiaryButton;

    ZAuthAccountActivityEndActivityPlayerIdCallback(ZAuthAccountActivity activity, boolean success, ZAuthConstants.ZAuthClientContext contextToReport, ZAuthConstants.ZAuthClientResponseCode code, String message, Button primaryButton, Button secondaryButton, Button tertiaryButton)
    {
        this.activity = activity;

        this.success = success;
        this.contextToReport = contextToReport;
        this.code = code;
        this.message = message;

        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
    }

    @Override
    public void onSuccess(String result)
    {
        String localPlayerId = MSCManager.getUniversalPlayerID();

        // An empty id on either side counts as no conflict. For example, local "" and remote "42"
        // stores "42".
        if(TextUtils.isEmpty(localPlayerId) || TextUtils.isEmpty(result) || localPlayerId.equals(result)) // At least one of the IDs is empty, or they are equal!
        {
            activity.hideProgressAndEnableButtons(primaryButton, secondaryButton, tertiaryButton);

            SharedPreferences.Editor editor = activity.mSharedPrefs.edit();

            // The remote result is stored unless it is empty, in which case the local id, or else
            // the saved one, is kept.
            String playerId = !TextUtils.isEmpty(result) ? result
                    : !TextUtils.isEmpty(localPlayerId) ? localPlayerId : activity.mSharedPrefs.getString("user.player.id", result);
            // The same id is saved and then sent as the extra field, so the stored and reported
            // ids always match. For example, local "7" and remote "" stores "7". With both empty
            // the saved id is kept, and with none saved the empty result is written. apply saves
            // in the background.
            editor.putString("user.player.id", playerId);

            editor.apply();

            HashMap<String, String> extraFields = new HashMap<String, String>();

            extraFields.put("com.meldelix.wfn.user.player.id", playerId);

            activity.notifyListenersAndFinish(success, contextToReport, code, message, extraFields);
        }
        else
        {
            // We have two different player IDs here, let the user resolve the conflict.
            Log.w("ZAuthAccountActivity", "In ZAuthAccountActivity#endActivity#playerIdCallback, we have playerid conflict!");

            Bundle args = new Bundle();

            // The conflict screen needs the held result fields so it can report them once the user
            // has resolved the conflict.
            args.putString("com.meldelix.wfn.auth.username", activity.mZAuthClient.getWfnUsername());

            // Both ids are non-empty and differ here, so the conflict screen always gets two real
            // choices.
            args.putString("com.meldelix.auth.playerid.local", localPlayerId);
            args.putString("com.meldelix.auth.playerid.remote", result);
            args.putBoolean("com.meldelix.auth.success", success);
            args.putSerializable("com.meldelix.wfn.auth.client.context", contextToReport);
            args.putSerializable("com.meldelix.auth.clientresponse", code);
            args.putSerializable("com.meldelix.auth.message", message);

            activity.showPlayerIdConflictScreen(args);
        }
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        // Maps the auth error to a client response code. The held message is sent rather than msg.
        if(error == ZAuthErrors.PlayerIdConflict)
        {
            MSCManager.notifyErrorListeners(contextToReport, ZAuthConstants.ZAuthClientResponseCode.ERROR_PLAYER_ID_CONFLICT, message);
        }
        else if(error == ZAuthErrors.GwfIdConflict)
        {
            MSCManager.notifyErrorListeners(contextToReport, ZAuthConstants.ZAuthClientResponseCode.ERROR_GWF_ID_CONFLICT, message);
        }
        else
        {
            MSCManager.notifyErrorListeners(contextToReport, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, message);
        }

        // Every error path ends the activity without notifying the success listeners.
        activity.hideProgressAndEnableButtons(primaryButton, secondaryButton, tertiaryButton);

        activity.removeSplashScreen();

        // No player id is saved or reported on this path; the activity just closes after the error
        // listeners have been told.
        activity.finish();
    }
}
