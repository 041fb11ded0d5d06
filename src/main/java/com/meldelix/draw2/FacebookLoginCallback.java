/*
 * Receives the MSC result of a Facebook upgrade started by AuthManager.upgradeToFacebook. On
 * success it checks that a Facebook session now exists, then fetches the Facebook user info to
 * continue toward signup. A missing session or an MSC error fails the flow through notifyError.
 * Each outcome is logged with the time elapsed since startTimeMillis.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

import java.util.HashMap;
import java.util.Map;

class FacebookLoginCallback implements ZAuthClientCallback {
   final AuthManager authManager;
   /**
    * Taken when the upgrade starts, and every event here reports the milliseconds since then.
    */
   final long startTimeMillis;
   final AuthCallback callback;

   FacebookLoginCallback(AuthManager authManager, long startTimeMillis, AuthCallback callback) {
      this.authManager = authManager;
      this.startTimeMillis = startTimeMillis;
      this.callback = callback;
   }

   @Override
   public void onSuccess(ZAuthConstants.ZAuthClientContext responseType, HashMap<String, String> responseMap) {
      UserSessionManager sessionManager = UserSessionManager.getInitializedInstance();
      // MSC success alone is not enough: without a Facebook session, the user id and token that
      // signupWithFacebook reads would be missing.
      if(!sessionManager.hasSession(SocialUtil.SNID.Facebook)) {
         AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "error", "to_fb", "no_fb_session", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
         String errorMessage = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_failed_to_associate_fb);
         // The same localized text fills both the ZAuth message and the fallback, so it is what
         // the user sees.
         this.authManager.notifyError(this.callback, responseType, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, errorMessage, errorMessage);
      } else {
         AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "success", "to_fb", "", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
         // pendingCallback stays set here, so the flow stays busy until a later step reports
         // success or failure.
         this.authManager.fetchFacebookUserInfo();
      }

   }

   @Override
   public void onError(ZAuthConstants.ZAuthClientContext responseType, ZAuthConstants.ZAuthClientResponseCode responseCode, String zAuthErrorMessage) {
      AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "error", "to_fb", "", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
      String fallbackMessage;
      // An id conflict gets a composed message whose "error" and "details" arguments fill the
      // login-failure template, and every other code gets a generic association message.
      if(responseCode == ZAuthConstants.ZAuthClientResponseCode.ERROR_GWF_ID_CONFLICT) {
         Map<String, Object> args = new HashMap<>(2);
         args.put("error", LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_associatewfnandfb_error__1_message));
         args.put("details", LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_associatewfnandfb_error__1_details));
         fallbackMessage = LanguageManager.getInstance().getFormattedStringById(R.string.package_error, R.string.key_error_login_failure_zauth_body, args);
      } else {
         fallbackMessage = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_associatewfnandfb_error_unexpected_message);
      }

      // A non-null fallback replaces zAuthErrorMessage in what AuthErrorRunnable shows and passes
      // on.
      this.authManager.notifyError(this.callback, responseType, responseCode, zAuthErrorMessage, fallbackMessage);
   }
}
