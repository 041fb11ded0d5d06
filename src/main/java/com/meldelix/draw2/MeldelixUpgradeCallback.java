/*
 * Receives the MSC result of AuthManager.upgradeToMeldelix. When MSC reports success and a WFN
 * session exists, it logs the step and signs up with the universal player id, which keeps the flow
 * pending. Without that session, or on an MSC error, it fails the flow through notifyError with
 * the localized association error. Each event records the milliseconds since startTimeMillis.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

import java.util.HashMap;

/**
 * MSC listener for the Meldelix upgrade; a successful upgrade goes on to Meldelix signup.
 */
class MeldelixUpgradeCallback implements ZAuthClientCallback {
   final AuthManager authManager;
   final long startTimeMillis;
   final AuthCallback callback;

   MeldelixUpgradeCallback(AuthManager authManager, long startTimeMillis, AuthCallback callback) {
      this.authManager = authManager;
      this.startTimeMillis = startTimeMillis;
      this.callback = callback;
   }

   @Override
   public void onSuccess(ZAuthConstants.ZAuthClientContext responseType, HashMap<String, String> responseMap) {
      UserSessionManager sessionManager = UserSessionManager.getInitializedInstance();
      // MSC success with no MeldelixWFN session on the device means the upgrade did not take.
      if(!sessionManager.hasSession(SocialUtil.SNID.MeldelixWFN)) {
         AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "error", "to_meldelix", "no_meldelix_session", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
         String errorMessage = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_failed_to_associate_wfn);
         // The localized text fills both message slots, so AuthErrorRunnable shows it.
         this.authManager.notifyError(this.callback, responseType, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, errorMessage, errorMessage);
      } else {
         AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "success", "to_meldelix", "", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
         // A fresh event id tags the signup, and SignupResultHandler gets false for the Facebook
         // flag.
         int eventId = AnalyticsTracker.getInstance().nextEventId();
         // The universal player id from MSC is the signup id, which signupWithMeldelix pairs with
         // the session token.
         this.authManager.signupWithMeldelix(MSCManager.getUniversalPlayerID(), new SignupResultHandler(this.authManager, false, eventId));
      }

   }

   @Override
   public void onError(ZAuthConstants.ZAuthClientContext responseType, ZAuthConstants.ZAuthClientResponseCode responseCode, String zAuthErrorMessage) {
      // A null response code is logged as an empty tag instead of throwing.
      AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "error", "to_meldelix", responseCode != null?responseCode.toString():"", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
      // The same association message is the fallback for every error code, unlike the Facebook
      // upgrade, which treats an id conflict separately.
      String fallbackMessage = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_failed_to_associate_wfn);
      this.authManager.notifyError(this.callback, responseType, responseCode, zAuthErrorMessage, fallbackMessage);
   }
}
