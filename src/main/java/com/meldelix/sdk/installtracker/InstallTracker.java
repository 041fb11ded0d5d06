/*
 * Sends install attribution events through one shared tracker per process. The constructor,
 * reached only through getInstance, fills static fields with the application context, client id,
 * preferences and two response listeners, and the worker threads and listener classes in this
 * package read those statics directly, so getInstance must run before any of them. appLaunch,
 * networkMap and ftueComplete only check a boolean preference and start a thread; that thread
 * builds the payload and calls callSynchronously, and the listener it passes writes the preference
 * after a success response.
 */
package com.meldelix.sdk.installtracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.core.util.ClientIdUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports installs and their first events to the install tracking service: the first launch
 * ("installtracker.publish"), and the network map and FTUE completion events
 * ("installtracker.adNetworkOptimize", with the install referrer). Each is sent once, on a
 * thread of its own; a call is remembered as sent only when the service answers "success".
 */
public class InstallTracker {
    private static final String TAG = "InstallTracker";
    private static final String PREFERENCES = "InstallTracker";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * Static state shared with the thread and listener classes in this package; set by the
     * constructor and read without locking.
     */
    static Context sContext;
    static String mClientID;
    static SharedPreferences sPreferences;
    static ResponseListener<InstallTrackerResponse> sFirstLaunchListener;
    static ResponseListener<InstallTrackerResponse> sAdClickListener;
    private static InstallTracker sInstance;

    String mAppId;
    /**
     * Always the production server; getUrl only forwards to it.
     */
    private final InstallTracker$DAPIServer mServer = InstallTracker$DAPIServer.serverProd;

    private InstallTracker(Context context) {
        // The application context is stored instead of the one passed in, so an Activity handed to
        // getInstance is not held in a static field.
        sContext = context.getApplicationContext();
        mClientID = ClientIdUtil.getClientId(sContext);
        sPreferences = sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        sAdClickListener = new InstallTrackerAdClickListener(this);
        sFirstLaunchListener = new ResponseListener<InstallTrackerResponse>() {
            public void onError(int errorCode, String message, InstallTrackerResponse response) {
                Log.e(TAG, "first launch registration error: " + message);
            }

            public void onSuccess(int statusCode, InstallTrackerResponse response) {
                if (response.isSuccess()) {
                    // Stores the flag that appLaunch checks, so later launches stop starting the
                    // thread; commit writes synchronously on this worker thread.
                    sPreferences.edit().putBoolean(KEY_FIRST_LAUNCH, true).commit();
                } else {
                    Log.e(TAG, "first launch registration received bad response: " + response);
                }
            }
        };
    }

    /**
     * Synchronized so two threads calling it first cannot build two instances; the context passed
     * on later calls is ignored.
     */
    public static synchronized InstallTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstallTracker(context);
        }
        return sInstance;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void appLaunch(String gameId) {
        // The flag is only set after a success response, so calls made before then each start
        // their own thread.
        if (!sPreferences.getBoolean(KEY_FIRST_LAUNCH, false)) {
            new InstallTrackerFirstLaunchThread(this, gameId).start();
        }
    }

    public void networkMap(String gameId, String snId, String snuId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userAction", "NetworkMap");
        params.put("snId", snId);
        params.put("snuId", snuId);
        // The preference key holds both ids, so snId "1" and snuId "42" give "network_map:1:42",
        // and each id pair is tracked on its own.
        sendEventOnce(gameId, params, "network_map:" + snId + ":" + snuId);
    }

    public void ftueComplete(String gameId, String snId, String zid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userAction", "FTUEComplete");
        params.put("snId", snId);
        params.put("zid", zid);
        // Keyed by zid alone, so a different snId with the same zid counts as the same event.
        sendEventOnce(gameId, params, "ftue_complete:" + zid);
    }

    private void sendEventOnce(String gameId, Map<String, String> params, String eventKey) {
        if (!sPreferences.getBoolean(eventKey, false)) {
            new InstallTrackerSendEventOnceThread(this, gameId, params, eventKey).start();
        }
    }

    String getUrl() {
        return mServer.getUrl();
    }

    void callSynchronously(String method, JSONObject params, ResponseListener<InstallTrackerResponse> listener) {
        // Calls doInBackground directly on the current thread rather than scheduling the task, and
        // passes the params as their JSON text.
        new InstallTracker$InstallTrackerTask(this, method, params.toString(), listener).doInBackground();
    }

    /**
     * The device's advertising id, or its Android id when there is none.
     */
    String getZDID(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        // Used when the advertising id is null or empty; the Android id may itself be null, which
        // the callers treat as no identifier.
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lower-case hex SHA-1 of the string's UTF-8 bytes; null for an empty string.
     */
    String getSHA1(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"))) {
                // Each byte becomes two lower-case hex digits, so the 20-byte SHA-1 digest gives
                // 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error getting SHA1", e);
            return null;
        }
    }

    String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service or any other exception gives null instead of failing the
            // caller.
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.w(TAG, "No MAC address: " + e);
            return null;
        }
    }

    /**
     * Called by InstallTrackerAdClickListener; the data array is only logged.
     */
    void onAdClickSuccess(JSONArray data) {
        Log.i(TAG, "ad click registered: " + data);
    }

    void onAdClickFailed() {
        Log.w(TAG, "ad click registration failed");
    }
}
