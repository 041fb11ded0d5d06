/*
 * Receives the MSC result of AuthManager.login and decides how the login finishes. With stored
 * credentials it reports success, first reconnecting Facebook through FacebookConnectListener when
 * the credentials say Facebook but no session is open. Without credentials, a response map starts
 * a signup through the Facebook user info or the universal player id, and a missing map is an
 * error. An offline error with stored credentials is treated as a success with no data.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import android.app.Activity;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.misocial.MiSocial;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

import java.util.HashMap;

class LoginCallback implements ZAuthClientCallback {
   final AuthManager authManager;
   final long startTimeMillis;
   final Activity activity;
   final AuthCallback callback;

   LoginCallback(AuthManager authManager, long startTimeMillis, Activity activity, AuthCallback callback) {
      this.authManager = authManager;
      this.startTimeMillis = startTimeMillis;
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public void onSuccess(ZAuthConstants.ZAuthClientContext context, HashMap<String, String> responseMap) {
      boolean isFacebookLogin;
      // First-time and repeat Facebook contexts both count as Facebook; any other context,
      // including null, takes the other path and tag.
      if(context != ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN_FIRST_TIME && context != ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN) {
         isFacebookLogin = false;
      } else {
         isFacebookLogin = true;
      }

      AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "success", this.authManager.getUserType(), isFacebookLogin?"fb":"meldelix", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
      if(AppCredentials.SHARED_INSTANCE.isLoggedIn()) {
         // The credentials claim Facebook but no session is open, so the session is rebuilt before
         // success is reported; FacebookConnectListener reports success either way.
         if(AppCredentials.SHARED_INSTANCE.isFacebookConnected() && !FacebookManager.getInstance().isSessionOpen()) {
            Log.e(AuthManager.TAG, "WTF, says we\'re FB connected but our FB session is not valid!  MSC fail!");
            MiSocial.initialize(this.activity, MSCManager.getAppId(), Long.toString(System.currentTimeMillis()));
            MiSocial.connectToSN(this.activity, SocialUtil.SNID.Facebook, MSCManager.FB_APP_ID, new FacebookConnectListener(this, responseMap));
         } else {
            // firstSignin is true when there is no response map, as on the offline path below, so
            // lastLoginMillis is not refreshed then.
            this.authManager.notifySuccess(this.authManager.pendingCallback, AppCredentials.SHARED_INSTANCE.getSNID(), responseMap == null);
         }
      } else if(responseMap != null) {
         // MSC returned data but no credentials exist yet, so this is a new account: signup
         // continues and pendingCallback stays set.
         if(isFacebookLogin) {
            this.authManager.fetchFacebookUserInfo();
         } else {
            int eventId = AnalyticsTracker.getInstance().nextEventId();
            // SignupResultHandler gets false for the Facebook flag and a fresh analytics event id.
            this.authManager.signupWithMeldelix(MSCManager.getUniversalPlayerID(), new SignupResultHandler(this.authManager, false, eventId));
         }
      } else {
         // With no credentials and no data there is nothing to sign up with, so the login fails
         // with a generic localized message.
         AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "error", this.authManager.getUserType(), "no_data", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
         String errorMessage = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_zauth_error_unexpected_message);
         this.authManager.notifyError(this.callback, context, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, errorMessage, errorMessage);
      }

   }

   @Override
   public void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String errorMessage) {
      // Offline with stored credentials counts as success with no data, so opening the app without
      // a network keeps the existing login. The null map also makes firstSignin true.
      if(code == ZAuthConstants.ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK && AppCredentials.SHARED_INSTANCE.isLoggedIn()) {
         this.onSuccess(context, null);
      } else {
         // A null code is logged as an empty tag instead of throwing.
         AnalyticsTracker.getInstance().logCountEvent(this.authManager.analyticsKey, new String[]{this.authManager.getAuthType(), "msc", "error", this.authManager.getUserType(), code != null?code.toString():"", Long.toString(System.currentTimeMillis() - this.startTimeMillis)}, 1L);
         String fallbackMessage = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_zauth_error_unexpected_message);
         this.authManager.notifyError(this.callback, context, code, errorMessage, fallbackMessage);
      }
   }
}
