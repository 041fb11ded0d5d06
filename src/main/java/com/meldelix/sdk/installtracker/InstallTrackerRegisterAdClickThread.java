/*
 * Worker thread that reports an ad click: it loads advertising info, derives the device id and
 * publishes an "AdClick" event carrying the source game, the target game and the campaign fields
 * given to the constructor. It keeps no sent flag, so every started thread sends its click again.
 * The outcome goes through sAdClickListener to onAdClickSuccess or onAdClickFailed on the tracker.
 */
package com.meldelix.sdk.installtracker;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * Sends the ad click registration on a separate thread.
 */
class InstallTrackerRegisterAdClickThread extends Thread {
    private static final String TAG = "InstallTracker";

    final InstallTracker installTracker;
    final String gameId;
    final String destGameId;
    final String destGame;
    final String source;
    final String affiliate;
    final String creative;
    final String campaign;
    
    /**
     * All values are stored as given; a null one is put as is, and org.json's put removes the key
     * for a null value, so that field is left out of the payload.
     */
    InstallTrackerRegisterAdClickThread(InstallTracker tracker, String sourceGameId, String targetGameId, String targetGame, String adSource, String adAffiliate, String adCreative, String adCampaign) {
        installTracker = tracker;
        gameId = sourceGameId;
        destGameId = targetGameId;
        destGame = targetGame;
        source = adSource;
        affiliate = adAffiliate;
        creative = adCreative;
        campaign = adCampaign;
    }
    
    /**
     * Builds the "AdClick" publish payload from the constructor's target and campaign fields and
     * sends it. Its response goes to the shared ad click listener.
     */
    public void run() {
        Object object = new JSONObject();
        try {
            // Load the advertising info for both zDID and ad ID
            GooglePlayServicesProxy.loadAdvertisingInfo(InstallTracker.sContext);

            String adId = GooglePlayServicesProxy.getAdId();
            // Read after loadAdvertisingInfo, like getAdId; it is sent negated as idFAEnabled.
            boolean isLimitedTrackingEnabled = GooglePlayServicesProxy.getLimitedAdTracking();
            
            // Figure out the device unique identifier
            String zdid = installTracker.getZDID(adId);
            // Without a zDID the click is neither sent nor reported to the listener.
            if (TextUtils.isEmpty(zdid)) {
                Log.e(TAG, "No valid device unique identifier found!");
                return;
            }
            
            ((JSONObject) object).put("snId", String.valueOf(24));
            ((JSONObject) object).put("snuId", zdid);
            ((JSONObject) object).put("zDID", zdid);
            ((JSONObject) object).put("sourceGameId", gameId);
            ((JSONObject) object).put("clientId", InstallTracker.mClientID);
            ((JSONObject) object).put("userAction", "AdClick");
            ((JSONObject) object).put("targetGameId", destGameId);
            ((JSONObject) object).put("targetGame", destGame);
            ((JSONObject) object).put("source", source);
            ((JSONObject) object).put("affiliate", affiliate);
            ((JSONObject) object).put("creative", creative);
            ((JSONObject) object).put("campaign", campaign);
            ((JSONObject) object).put("itVersion", "2.8.0");
            ((JSONObject) object).put("idFA", adId);
            ((JSONObject) object).put("idFAEnabled", !isLimitedTrackingEnabled);
            if (object == null) {
                return;
            }
        } catch (Throwable t) {
            // Any Throwable while loading ids or building the payload ends the thread here, and
            // the ad click listener is never told.
            Log.e(TAG, "Unable to create ad click registration!", t);
            return;
        }
        // An exception thrown by the call is only logged, and the listener is not notified here.
        try {
            // Uses the same publish method as the first launch; the userAction field tells the two
            // apart.
            installTracker.callSynchronously("installtracker.publish", (JSONObject) object, InstallTracker.sAdClickListener);
            return;
        } catch (Throwable t) {
            Log.e(TAG, "Error calling dapi", t);
        }
    }
}
