/*
 * Records in the private InstallReferrer preferences that a broadcast arrived and the referrer
 * extra it carried, and lets other code read that value back. onReceive sets the received flag
 * first, even when the extra is missing or empty, and stores the string only when it is non-empty,
 * so an earlier stored referrer survives an empty broadcast.
 */
package com.meldelix.sdk.installtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * We receive the installtracker referrer here
 */
public class ReferralReceiver extends BroadcastReceiver {
    private static final String KEY_REFERRER_RECEIVED = "referrer_received";
    private static final String KEY_REFERRER = "install_referrer";
    private static final String KEY_REFERRER_PREFS = "InstallReferrer";
    private static final String TAG = "InstallTrackerReferralReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        setReferralReceived(context, true);
        String str = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(str)) {
            Log.d(TAG, " Received " + str);
            storeReferralString(context, str);
        } else {
            Log.d(TAG, " No referer passed");
        }
    }

    private static void storeReferralString(Context context, String referralString) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY_REFERRER_PREFS, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(KEY_REFERRER, referralString);
            // commit writes synchronously, blocking onReceive until the preferences file is saved.
            editor.commit();
        }
    }

    private static void setReferralReceived(Context context, boolean referralState) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY_REFERRER_PREFS, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(KEY_REFERRER_RECEIVED, referralState);
            editor.commit();
        }
    }

    public static String getReferralString(Context context) {
        SharedPreferences settings = context.getSharedPreferences(KEY_REFERRER_PREFS, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no referrer has been stored.
        return settings.getString(KEY_REFERRER, "");
    }
}
