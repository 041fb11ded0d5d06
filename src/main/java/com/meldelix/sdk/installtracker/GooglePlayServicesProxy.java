/*
 * Fetches the device advertising ID and limit-ad-tracking flag once through the reflective handles
 * and caches them in static fields for the getters. loadAdvertisingInfo must first run off the
 * main thread with a non-null context; until it succeeds, the getters return null and false.
 */
package com.meldelix.sdk.installtracker;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public class GooglePlayServicesProxy {
  private static final String TAG = "GooglePlayServicesProxy";
  private static boolean sLoaded = false;
  private static String sAdId = null;
  private static boolean sLimitedAdTracking = false;

  /**
   * Synchronized so that concurrent callers trigger at most one fetch. The null-context and
   * main-thread returns leave sLoaded false, so a later call can retry.
   */
  public static synchronized void loadAdvertisingInfo(Context context) throws ClassNotFoundException {
    if (sLoaded)
        return;
    if (GooglePlayServicesClass.AdvertisingIdClient == null) {
        throw new ClassNotFoundException("AdvertisingIdClient not found.  The GooglePlayServices SDK is missing!");
    } else if (context == null) {
        Log.e(TAG, "Load Adveriting Info failed, context is null");
        return;
    } else if (Looper.myLooper() == Looper.getMainLooper()) {
        Log.e(TAG, "Load Advertising Info failed: attempting to fetch in main thread");
        return;
    }

    try {
      Object advertisingInfo = GooglePlayServicesMethod.getAdvertisingIdInfo.invokeObject(null, context);

      if (advertisingInfo != null) {
          sAdId = GooglePlayServicesMethod.getId.invokeString(advertisingInfo, null);
          Log.d(TAG, "Ad ID:" + sAdId);

          sLimitedAdTracking = GooglePlayServicesMethod.isLimitedAdTrackingEnabled.invokeBoolean(advertisingInfo, false);
          Log.d(TAG, "Limited Ad Tracking:" + sLimitedAdTracking);
      } else {
        Log.d(TAG, "Failed to fetch advertising info, advertingInfo object is null");
      }

    } catch (Exception e) {
        Log.e(TAG, "Advertising info is unavailable", e);
    }

    // Set after a caught exception or null info too, so a failed fetch is not retried.
    sLoaded = true;
  }

  public static String getAdId() {
      return sAdId;
  }

  public static boolean getLimitedAdTracking() {
      return sLimitedAdTracking;
  }
}
