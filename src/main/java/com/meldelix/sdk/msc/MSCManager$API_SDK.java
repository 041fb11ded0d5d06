/*
 * Lists two SDK kinds, MobileSDK and ZDK, with no other behavior.
 */
package com.meldelix.sdk.msc;

public enum MSCManager$API_SDK {
   MobileSDK,
   ZDK;

   private MSCManager$API_SDK() {
   }
}
