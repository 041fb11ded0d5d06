/*
 * Fetches the advertising ID and the limit-ad-tracking flag from the Google Play Services
 * identifier API by reflection, then caches them in static fields for the two getters. The nested
 * interfaces resolve the classes and methods when they are first used. loadAdvertisingInfo fills
 * the cache, and until it sets the values the getters return null and false.
 */
package com.meldelix.sdk.zap.googleplayservices;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.meldelix.sdk.zap.reflection.ReflectionClass;
import com.meldelix.sdk.zap.reflection.ReflectionMethod;

public class GooglePlayServicesProxy {

  private static final String TAG = "GooglePlayServicesProxy";

  /*
   Classes defined by the Google Play Services SDK.
    */
  interface GooglePlayServicesClass {
    /**
     * loadAdvertisingInfo treats a null AdvertisingIdClient as a sign that the SDK is absent.
     */
    Class<?> AdvertisingIdClient = ReflectionClass.load("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    Class<?> Info = ReflectionClass.load("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
  }

  /*
   Methods defined by the Google Play Services SDK.
    */
  interface GooglePlayServicesMethod {
    ReflectionMethod getAdvertisingIdInfo = new ReflectionMethod(GooglePlayServicesClass.AdvertisingIdClient, "getAdvertisingIdInfo", Context.class);
    ReflectionMethod getId = new ReflectionMethod(GooglePlayServicesClass.Info, "getId");
    ReflectionMethod isLimitedAdTrackingEnabled = new ReflectionMethod(GooglePlayServicesClass.Info, "isLimitAdTrackingEnabled");
  }

  private static boolean sLoaded = false;
  private static String sAdId = null;
  private static boolean sLimitedAdTracking = false;

  /**
   * The method is synchronized, so checking and setting sLoaded happen under one class lock, and
   * concurrent callers cannot run the lookup twice.
   */
  public static synchronized void loadAdvertisingInfo(Context context) throws ClassNotFoundException {

    if (!sLoaded) {
      if (GooglePlayServicesClass.AdvertisingIdClient == null) {
        throw new ClassNotFoundException("AdvertisingIdClient not found.  The GooglePlayServices SDK is missing!");
      }

      if (context == null) { 
        Log.e(TAG, "Load Adveriting Info failed, context is null");
      } else {
        // The lookup is refused on the main thread; like a null context, this leaves sLoaded
        // false, so a later call from a worker thread can still load the values.
        if (Looper.myLooper() == Looper.getMainLooper()) {
          Log.e(TAG, "Load Advertising Info failed: attempting to fetch in main thread");
        } else {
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

          // sLoaded is set even when the lookup threw or returned null, so a failed lookup is not
          // retried and the getters keep their previous values.
          sLoaded = true;
        }
      }
    }
  }

  public static String getAdId() {
    return sAdId;
  }

  public static boolean getLimitedAdTracking() {
    return sLimitedAdTracking;
  }
}
