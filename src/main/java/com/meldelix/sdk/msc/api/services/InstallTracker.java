package com.meldelix.sdk.msc.api.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InstallTracker sends information to the Meldelix Service when a Meldelix application is
 * first launched.
 */
public class InstallTracker {

    private static final String LOG_TAG = "InstallTracker";
    private static final String API_DOWNLOAD_METHOD = "installtracker.adNetworkConfirmDownload";
    private static final String API_METHOD = "installtracker.publish";
    private static final String ACTION_FIRST_LAUNCH = "AppFireFirstTime";

    protected static final String MELDELIX_FIRST_LAUNCH_PREFIX = "meldelix_app_first_launch:";
    protected static final String MELDELIX_CONFIRM_DOWNLOAD_PREFIX = "meldelix_app_confirm_download:";
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = 
        Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    
    /**
     * This is a static-only utility, so it has no instances.
     */
    private InstallTracker() {
        // Empty constructor
    }
    
    /**
     * Confirms the download for the ad network, then sends the first launch tracking call.
     * So that we only send it once, we check shared preferences for a flag saying whether
     * or not this has been sent yet and only send if it hasn't.
     */
    protected static synchronized void firstLaunch() {
        
        // Confirm download for the ad network if we haven't already
        InstallTracker.adNetworkConfirmDownload();
        
        // Add identifier to prefs for specific first launch API call
        final String firstLaunchKey = InstallTracker.MELDELIX_FIRST_LAUNCH_PREFIX 
                                                + Meldelix.INSTANCE.getAppId();
        
        // Grab a reference to the Android SharedPreferences
        final SharedPreferences meldelixPreferences = Meldelix.INSTANCE.getMeldelixPreferences();
        
        // Check to see if we have seen the first launch API call
        if (!meldelixPreferences.contains(firstLaunchKey)) {
            // Setup and execute the Meldelix publish call for InstallTracker
            JSONObject tracking = new JSONObject();
            try {
                
                final String snuId = Meldelix.INSTANCE.getDeviceId();
                final String snId = Meldelix.INSTANCE.getAppId();
                // "snId" is fixed to 24, while the app id goes under "sourceGameId".
                tracking.put("snId", 24);
                tracking.put("snuId", snuId);
                tracking.put("zDID", snuId);
                tracking.put("sourceGameId",snId);
                // Here clientId is sent as a string, while constructDownloadTask puts it as an
                // int.
                tracking.put("clientId", Integer.toString(Meldelix.INSTANCE.getClientId()));
                tracking.put("userAction", InstallTracker.ACTION_FIRST_LAUNCH);

            } catch (JSONException je) {
                Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception constructing Meldelix API call for tracking first launch: " 
                        + je.toString());
                return;
            }
            
            // A null session is passed, so this call is not tied to a user session.
            MscApiCall apiCall = new MscApiCall(API_METHOD, tracking, null);
            apiCall.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                            
                    confirmAndStoreValidResponse(InstallTracker.API_METHOD, result,
                      meldelixPreferences, firstLaunchKey);
                }

                @Override
                public void onError(MscMeldelixError error) {
                    // If there's an error, we'll try again next launch
                }
            });
        } else {
            // We've already reported this launch
            Meldelix.log(Log.INFO, LOG_TAG, "First launch has already been tracked via Meldelix InstallTracker");        
        }
    }
        
    private static MscApiCall constructDownloadTask(String methodName) {
        // Construct the Meldelix API call parameters
        JSONObject applicationInfo = new JSONObject();
        
        // Grab components for parameter construction
        Context applicationContext =  MscMeldelixApplicationImpl.INSTANCE.getContext();
        // getDeviceId and getMacAddress need the phone-state and Wi-Fi-state permissions and may
        // return null or placeholder values. A null value passed to put simply drops that key.
        TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        String mobileCarrier = telephonyManager.getNetworkOperatorName();
        String imei = telephonyManager.getDeviceId();
        String bundleId = applicationContext.getApplicationInfo().packageName;
        String appVersion = null;
        try {
            appVersion = applicationContext.getPackageManager().getPackageInfo(
                    applicationContext.getApplicationInfo().packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Meldelix.log(Log.ERROR, LOG_TAG, "Exception acquiring app version, null will be used: " + nnfe.toString());            
        }
          
        WifiManager wm = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo;
        String macId = "";
        if (wm != null) {
            winfo = wm.getConnectionInfo();
            if (winfo != null) {
                macId = winfo.getMacAddress();
            }
        }
        final String deviceId = Meldelix.INSTANCE.getDeviceId();
        final String sourceGameId = Meldelix.INSTANCE.getAppId();
        
        try {
            applicationInfo.put("sourceGameId",sourceGameId);
            applicationInfo.put("clientId", Meldelix.INSTANCE.getClientId());
            applicationInfo.put("bundleId", bundleId);
            applicationInfo.put("appVersion", appVersion);
            applicationInfo.put("deviceName", android.os.Build.MODEL);
            applicationInfo.put("deviceVersion", android.os.Build.VERSION.RELEASE);
            applicationInfo.put("mobileCarrier", mobileCarrier);
            applicationInfo.put("deviceId", deviceId);
            applicationInfo.put("imei", imei);
            // Yields null for an empty device id, which drops "odin1" from the parameters.
            applicationInfo.put("odin1", InstallTracker.getSHA1(deviceId));
            applicationInfo.put("macId", macId);
            applicationInfo.put("fbAttrId", InstallTracker.getAttributionId());
            applicationInfo.put("androidId", deviceId);
        } catch (JSONException je) {
            // A failed put leaves the parameters partly filled, and the call is still sent.
            Meldelix.log(Log.WARN, LOG_TAG, "JSON exception assembling params for " 
                    + methodName + ", params will be empty");
        }

        return new MscApiCall(methodName, applicationInfo, null);
    }
    
    /**
     * Sends the confirmDownload API call unless shared preferences already hold
     * a flag saying it has been tracked.
     */
    private static void adNetworkConfirmDownload() {
                                                        
        // Add identifier to prefs for specific ad confirmation download API call
        final String downloadKey = 
            InstallTracker.MELDELIX_CONFIRM_DOWNLOAD_PREFIX + Meldelix.INSTANCE.getAppId();
        
        // Grab a reference to the Android SharedPreferences
        final SharedPreferences meldelixPreferences = Meldelix.INSTANCE.getMeldelixPreferences();
        
        // Check to see if we have seen the confirm download API call
        if (!meldelixPreferences.contains(downloadKey)) {
            // Setup and execute the Meldelix adNetworkConfirmDownload call for InstallTracker
            MscApiCall apiCall = constructDownloadTask(InstallTracker.API_DOWNLOAD_METHOD);
            apiCall.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                            
                    confirmAndStoreValidResponse(InstallTracker.API_DOWNLOAD_METHOD, result,
                      meldelixPreferences, downloadKey);
                }

                @Override
                public void onError(MscMeldelixError error) {
                    // If there's an error, we'll try again next launch
                }
            });
        } else {
            // We've already reported this download
            Meldelix.log(Log.INFO, LOG_TAG, InstallTracker.API_DOWNLOAD_METHOD + " has already been tracked via Meldelix InstallTracker");        
        }
    }
  
    /**
     * The flag is stored only when the parsed boolean is true. The parser's default is false, so
     * an error or an unparsable reply leaves the key unset and the call is retried on the next
     * launch.
     */
    static void confirmAndStoreValidResponse(String methodName, MscTaskResult<JSONObject> result,
                                                SharedPreferences prefs, String prefsKey) {
        // Confirm that we've registered successfully
         final BooleanResponseParser rParser = new BooleanResponseParser(false);
         final MscTaskResult<Boolean> rResult = rParser.getResult(LOG_TAG, methodName, result);

         // getResult() returns a Boolean that unboxes here; this relies on the default of false to
         // keep it non-null.
         if (rResult.getResult()) {
             // Store success
             SharedPreferences.Editor preferencesEditor = prefs.edit();
             preferencesEditor.putBoolean(prefsKey, true);
             // commit writes synchronously on the callback thread; apply would write
             // asynchronously instead.
             preferencesEditor.commit();
             Meldelix.log(Log.INFO, LOG_TAG, methodName + " successfully tracked");
         } else {
             Meldelix.log(Log.ERROR, LOG_TAG, "Unable to track " 
                       + methodName + ": " + result.getResult() + ", " + result.getError());
         }        
    }
    
    private static String byteArray2Hex(byte[] hash) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
              // The mask stops sign extension of negative bytes, and short values are zero-padded.
              // For example, byte 0x0A becomes "0a", so a 20-byte SHA-1 gives 40 hex characters.
              String hex = Integer.toHexString(0xFF & hash[i]);
              if (hex.length() < 2) {
                  buf.append("0");
              }
              buf.append(hex);
        }
        return buf.toString();
    }
    
    private static String getSHA1(String str) {
        String sha1Hash = null;
        MessageDigest md = null;

        if (!TextUtils.isEmpty(str)) {
            
            try {
                md = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException nsae) {
                Meldelix.log(Log.ERROR, LOG_TAG, "Error getting SHA1: " 
                            + nsae.toString());
            }
    
            if (md != null) {
                // getBytes uses the platform default charset, so the hash depends on that
                // encoding.
                md.update(str.getBytes());
                byte[] hash = md.digest();
    
                sha1Hash = InstallTracker.byteArray2Hex(hash);
            }
        }
        return sha1Hash;
    }
    
    private static String getAttributionId() {
        String attributionId = null;
        Context applicationContext =  MscMeldelixApplicationImpl.INSTANCE.getContext();
        //Build query string for attribution ID
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        // This queries the Facebook app's attribution provider. If the app is absent, the query
        // returns null and the result is null.
        Cursor c = applicationContext.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if ( c!= null) {
            if (c.moveToFirst()) {
                // getColumnIndex returns -1 when the column is missing, and getString(-1) would
                // then throw.
                attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            }
            c.close();
        }
        
        return attributionId;
    }
}
