/*
 * Loads the Play Services advertising-ID client class and its Info result class by name, once,
 * when the interface initialises.
 */
package com.meldelix.sdk.installtracker;

interface GooglePlayServicesClass {
  static final Class<?> AdvertisingIdClient = ReflectionClass.load(
    "com.google.android.gms.ads.identifier.AdvertisingIdClient"
  );

  static final Class<?> Info = ReflectionClass.load(
    "com.google.android.gms.ads.identifier.AdvertisingIdClient$Info"
  );
}
