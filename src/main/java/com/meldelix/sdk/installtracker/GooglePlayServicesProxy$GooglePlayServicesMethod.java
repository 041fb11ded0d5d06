/*
 * Builds reflective handles for fetching advertising info and for reading the ID and the
 * limit-tracking flag from the returned Info object.
 */
package com.meldelix.sdk.installtracker;

import android.content.Context;

interface GooglePlayServicesMethod {
  /**
   * Static on the client, so the proxy invokes it with a null receiver.
   */
  static final ReflectionMethod getAdvertisingIdInfo =
    new ReflectionMethod(GooglePlayServicesClass.AdvertisingIdClient, "getAdvertisingIdInfo", Context.class);

  static final ReflectionMethod getId =
    new ReflectionMethod(GooglePlayServicesClass.Info, "getId");

  static final ReflectionMethod isLimitedAdTrackingEnabled =
    new ReflectionMethod(GooglePlayServicesClass.Info, "isLimitAdTrackingEnabled");
}
