/*
 * Holds back a login result until the anonymous session has been reset, together with the player
 * id chosen earlier. When the reset succeeds, the id is written to the activity's shared
 * preferences. It is also passed to notifyListenersAndFinish as an extra field, along with the
 * held success, context, code and message. Whichever way the reset ends, notifyListenersAndFinish
 * is called exactly once from here.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.content.SharedPreferences;

import com.meldelix.sdk.msc.AnonymousAuthManager;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

import java.util.HashMap;

/**
 * Runs after the anonymous session is reset: it stores the chosen player id and then reports the
 * result that was held until now.
 */
class ZAuthAccountActivityResetAnonSessionListener implements AnonymousAuthManager.MscAnonymousAuthListener
{
    final ZAuthAccountActivity activity;

    final String chosenPlayerId;

    /**
     * These four values are forwarded unchanged, but only on the onSuccess path.
     */
    final boolean success;
    final ZAuthConstants.ZAuthClientContext contextToReport;
    final ZAuthConstants.ZAuthClientResponseCode code;
    final String message;

    ZAuthAccountActivityResetAnonSessionListener(ZAuthAccountActivity activity, String chosenPlayerId, boolean success, ZAuthConstants.ZAuthClientContext contextToReport, ZAuthConstants.ZAuthClientResponseCode code, String message)
    {
        this.activity = activity;

        this.chosenPlayerId = chosenPlayerId;

        this.success = success;
        this.contextToReport = contextToReport;
        this.code = code;
        this.message = message;
    }

    @Override
    public void onSuccess(String result)
    {
        SharedPreferences.Editor editor = activity.mSharedPrefs.edit();

        // The preference key and the extra-field key are different strings, but both carry the
        // same chosenPlayerId.
        editor.putString("user.player.id", chosenPlayerId);

        // apply writes asynchronously, so the id may not be on disk yet when the listeners are
        // notified.
        editor.apply();

        HashMap<String, String> extraFields = new HashMap<String, String>();

        extraFields.put("com.meldelix.wfn.user.player.id", chosenPlayerId);

        activity.notifyListenersAndFinish(success, contextToReport, code, message, extraFields);
    }

    /**
     * If the reset fails, the held result is discarded and an unknown failure is reported instead.
     */
    @Override
    public void onError(int errorCode, String errorMessage)
    {
        Log.e("ZAuthAccountActivity", "Error resetting anon session: " + errorCode + " " + errorMessage);

        // Extra fields are null here, so listeners get no player id when the reset fails.
        activity.notifyListenersAndFinish(false, ZAuthConstants.ZAuthClientContext.UNKNOWN, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, "Error resetting anon session after player id resolution!", null);
    }
}
