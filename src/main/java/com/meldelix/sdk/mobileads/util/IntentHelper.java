/*
 * Static helpers for leaving the ad: launchBrowser hands the URL to URLRedirect and returns what
 * its open call reports, and launchApplication starts another installed app by package name.
 */
package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldelix.sdk.zap.mraid.util.URLRedirect;

public class IntentHelper {
  private static final String LOG_TAG = IntentHelper.class.getSimpleName();

  public static boolean launchBrowser(final Context context, final String url) {
      URLRedirect redirectURL = new URLRedirect(url);
      return redirectURL.open(context);
  }

  public static void launchApplication(final Context context, final String applicationPackageName) {
    // A null or empty package name does nothing. Any exception from looking up or starting the
    // launch intent is swallowed and is logged only when AdLog is enabled.
    try {
        if (!TextUtils.isEmpty(applicationPackageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(applicationPackageName);
            context.startActivity(launchIntent); 
        }
    } catch (Exception e) {
        if (AdLog.isEnabled()){
            AdLog.e(LOG_TAG, "could not launch app with package name: " + applicationPackageName);
        }
    }
  }
}
