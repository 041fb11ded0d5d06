/*
 * Worker thread started by InstallTracker.appLaunch. It loads advertising info, derives the device
 * id, builds the first-launch payload and sends it with callSynchronously, leaving the response to
 * the shared first-launch listener that stores the sent flag. Build and send failures are caught
 * separately and only logged, so nothing escapes the thread.
 */
package com.meldelix.sdk.installtracker;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * Sends the first launch registration on a separate thread.
 */
class InstallTrackerFirstLaunchThread extends Thread {
    private static final String TAG = "InstallTracker";

    final InstallTracker installTracker;
    final String gameId;
    
    InstallTrackerFirstLaunchThread(InstallTracker tracker, String sourceGameId) {
        installTracker = tracker;
        gameId = sourceGameId;
    }
    
    /**
     * Builds the "AppFireFirstTime" publish payload and sends it on this thread. Nothing is sent
     * when no device identifier can be derived.
     */
    public void run() {
        Object object = new JSONObject();
        try {
            // Load the advertising info for both zDID and ad ID
            GooglePlayServicesProxy.loadAdvertisingInfo(InstallTracker.sContext);

            // The advertising info must be loaded first, because both the ad ID and the zDID below
            // depend on it.
            String adId = GooglePlayServicesProxy.getAdId();
            // The idFAEnabled field below is the inverse of this flag, so a device with limited ad
            // tracking sends false.
            boolean isLimitedTrackingEnabled = GooglePlayServicesProxy.getLimitedAdTracking();
            
            // Figure out the device unique identifier            
            String zdid = installTracker.getZDID(adId);
            // Stopping here leaves the first-launch flag unset, so the next appLaunch tries again.
            if (TextUtils.isEmpty(zdid)) {
                Log.e(TAG, "No valid device unique identifier found!");
                return;
            }
            
            ((JSONObject) object).put("snId", String.valueOf(24));
            ((JSONObject) object).put("snuId", zdid);
            ((JSONObject) object).put("zDID", zdid);
            ((JSONObject) object).put("sourceGameId", gameId);
            ((JSONObject) object).put("clientId", InstallTracker.mClientID);
            ((JSONObject) object).put("userAction", "AppFireFirstTime");
            ((JSONObject) object).put("itVersion", "2.8.0");
            ((JSONObject) object).put("idFA", adId);
            ((JSONObject) object).put("idFAEnabled", !isLimitedTrackingEnabled);
            if (object == null) {
                return;
            }
        } catch (Throwable t) {
            // Catching Throwable means even an error while loading advertising info ends the
            // thread with only a log line.
            Log.e(TAG, "Unable to create first launch registration!", t);
            return;
        }
        // The send is kept separate from payload building, so a failure there is logged as a call
        // error rather than a build error.
        try {
            // Runs the request on this thread; sFirstLaunchListener is the static set by the
            // InstallTracker constructor.
            installTracker.callSynchronously("installtracker.publish", (JSONObject) object, InstallTracker.sFirstLaunchListener);
            return;
        } catch (Throwable t) {
            Log.e(TAG, "Error calling dapi", t);
        }
    }
}
