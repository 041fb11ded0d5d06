/*
 * Bridges a signup result to an AuthCallback. Success calls onSuccess directly, without a hop to
 * the main looper. An error becomes onError with no context, code ERROR_UNKNOWN and the handler's
 * message, while the superclass receives the manager, the Facebook flag and the event id.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

class AuthCallbackAdapter extends SignupResultHandler {
   final AuthManager authManager;
   final AuthCallback callback;

   AuthCallbackAdapter(AuthManager authManager, boolean isFacebook, int eventId, AuthCallback callback) {
      super(authManager, isFacebook, eventId);
      this.authManager = authManager;
      this.callback = callback;
   }

   @Override
   public void onSignupSuccess() {
      this.callback.onSuccess();
   }

   @Override
   public void onSignupError(String message) {
      this.callback.onError(null, ZAuthConstants.ZAuthClientResponseCode.ERROR_UNKNOWN, message);
   }
}
