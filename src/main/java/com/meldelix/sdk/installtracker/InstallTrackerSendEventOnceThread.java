/*
 * Worker thread behind InstallTracker.networkMap and ftueComplete. It gathers the carrier, device
 * id, advertising id, app version, install referrer and other device details, merges the caller's
 * event fields over them and sends the result as "installtracker.adNetworkOptimize" on this
 * thread. The listener created here writes the event key into the shared preferences only on a
 * success response, which is what stops sendEventOnce from starting another thread for the same
 * key.
 */
package com.meldelix.sdk.installtracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one event: the game id, the preference key that marks it sent, and the extra fields to
 * merge.
 */
class InstallTrackerSendEventOnceThread extends Thread {
    private static final String TAG = "InstallTracker";

    final InstallTracker installTracker;
    final String gameId;
    final String eventKey;
    final Map eventParams;
    
    InstallTrackerSendEventOnceThread(InstallTracker installTracker, String gameId, Map eventParams, String eventKey) {
        this.installTracker = installTracker;
        this.gameId = gameId;
        this.eventParams = eventParams;
        this.eventKey = eventKey;
    }
    
    /**
     * Reads carrier name and device ID before the try block; if reading the device ID is denied,
     * it is left null.
     */
    public void run() {
        TelephonyManager telephonyManager = (TelephonyManager) InstallTracker.sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier name is read before the identifier check, so it is gathered even when no
        // zDID is found later.
        String deviceCarrierName = telephonyManager.getNetworkOperatorName();
        String deviceIMEI = null;
        try {
            // Needs phone-state permission; without it the SecurityException leaves deviceIMEI
            // null, and since org.json's put drops a null value, the imei key is then absent from
            // the payload.
            deviceIMEI = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Log.w(TAG, "Device ID not available: " + e.toString());
        }
        JSONObject payload = new JSONObject();
        try {
            // Load the advertising info for both zDID and ad ID
            GooglePlayServicesProxy.loadAdvertisingInfo(InstallTracker.sContext);

            String adId = GooglePlayServicesProxy.getAdId();
            boolean isLimitedTrackingEnabled = GooglePlayServicesProxy.getLimitedAdTracking();

            // Figure out the device unique identifier
            String zdid = installTracker.getZDID(adId);
            // Without a zDID nothing is sent and the event key is left unmarked.
            if (!TextUtils.isEmpty(zdid)) {
                // Package name, version name and referrer are looked up only after a zDID is
                // found; a package that cannot be found lands in the NameNotFoundException
                // handler.
                String appBundleId = InstallTracker.sContext.getApplicationInfo().packageName;
                PackageManager packageManager = InstallTracker.sContext.getPackageManager();
                // String.valueOf turns a null versionName into the text "null" instead of leaving
                // the key out.
                String appVersion = String.valueOf(packageManager.getPackageInfo(InstallTracker.sContext.getApplicationInfo().packageName, 0).versionName);
                String installReferrer = ReferralReceiver.getReferralString(InstallTracker.sContext);
                payload.put("sourceGameId", this.gameId);
                payload.put("clientId", InstallTracker.mClientID);
                payload.put("bundleId", appBundleId);
                payload.put("appVersion", appVersion);
                payload.put("deviceName", Build.MODEL);
                payload.put("deviceVersion", Build.VERSION.RELEASE);
                payload.put("mobileCarrier", deviceCarrierName);
                // deviceId is always sent as an empty string, while the id read from
                // TelephonyManager goes into imei.
                payload.put("deviceId", "");
                payload.put("imei", deviceIMEI);
                // "odin1" is the SHA-1 of the zDID as computed by getSHA1, and "androidId" carries
                // the raw zDID.
                payload.put("odin1", installTracker.getSHA1(zdid));
                // getMacAddress gives null on any failure, and a null put leaves macId out.
                payload.put("macId", installTracker.getMacAddress());
                payload.put("androidId", zdid);
                payload.put("installReferrer", installReferrer);
                payload.put("zDID", zdid);
                payload.put("itVersion", "2.8.0");
                payload.put("idFA", adId);
                payload.put("idFAEnabled", !isLimitedTrackingEnabled);
                // Caller-supplied params are copied after the fixed fields, so a matching key
                // overwrites a fixed field. Each entry is removed from the caller's map once
                // copied, which leaves that map empty afterwards. Keys and values must be Strings
                // or the cast throws, and that is caught by the final handler.
                Iterator iterator = this.eventParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    payload.put((String) entry.getKey(), (String) entry.getValue());
                    iterator.remove();
                }
                // The whole payload, device ids included, is written to the Android log at info
                // level before sending.
                Log.i(TAG, "installtracker.adNetworkOptimize: " + payload.toString());
                // On a successful response the event key is marked as sent in the preferences
                installTracker.callSynchronously("installtracker.adNetworkOptimize", payload, new ResponseListener<InstallTrackerResponse>() {
                    // An error callback only logs, leaving the event key unset.
                    public void onError(int errorCode, String result, InstallTrackerResponse response) {
                        Log.e(TAG, "adNetworkOptimize error: " + result);
                    }
                    
                    // The event key is stored as true only when the server reports "success". A
                    // null key skips the store, so the event can be sent again later.
                    public void onSuccess(int statusCode, InstallTrackerResponse installTrackerResponse) {
                        if (installTrackerResponse.isSuccess()) {
                            if (eventKey != null) {
                                InstallTracker.sPreferences.edit().putBoolean(eventKey, true).commit();
                            }
                            Log.i(TAG, "adNetworkOptimize response: " + installTrackerResponse.getResponse().toString());
                        } else {
                            Log.e(TAG, "adNetworkOptimize received bad response: " + installTrackerResponse.toString());
                        }
                    }
                });
            } else {
                Log.e(TAG, "No valid device unique identifier found!");
            }
        } catch (JSONException e) {
            // The three handlers only log and differ just in wording; any exception from the
            // payload steps, including the String casts, ends the thread without a send.
            Log.e(TAG, "JSON Exception put values in JSONObject on executing 'adNetworkOptimize': " + e.toString());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found when executing 'adNetworkOptimize': " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred during insatll tracking: " + e.toString());
        }
    }
}
