/*
 * Delivers an auth failure once notifyError posts it to the main looper: it picks the message to
 * show, may queue an error toast, then passes the context, code and that message to the caller's
 * callback.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

class AuthErrorRunnable implements Runnable {
   final AuthManager authManager;
   final String message;
   final String fallbackMessage;
   final ZAuthConstants.ZAuthClientResponseCode code;
   final AuthCallback callback;
   final ZAuthConstants.ZAuthClientContext context;

   AuthErrorRunnable(AuthManager authManager, String fallbackMessage, String zAuthErrorMessage, ZAuthConstants.ZAuthClientResponseCode code, AuthCallback callback, ZAuthConstants.ZAuthClientContext context) {
      this.authManager = authManager;
      this.message = zAuthErrorMessage;
      this.fallbackMessage = fallbackMessage;
      this.code = code;
      this.callback = callback;
      this.context = context;
   }

   @Override
   public void run() {
      // The fallback text wins whenever it is non-null, so the raw ZAuth message is shown only
      // when no fallback was given; for example LoginCallback.onError always supplies a localized
      // fallback.
      String displayMessage = this.fallbackMessage != null?this.fallbackMessage:this.message;
      // No toast for missing network, user abort or under-age errors.
      if(this.code != ZAuthConstants.ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK && this.code != ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_ABORTED && this.code != ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_UNDER_AGE && displayMessage != null && !displayMessage.isEmpty()) {
         SomethingApplication.getSyncManager().enqueue(new ErrorToast(displayMessage), 3500L);
      }

      // The callback is optional, and the chosen message reaches it even when no toast was queued,
      // including a null message.
      if(this.callback != null) {
         this.callback.onError(this.context, this.code, displayMessage);
      }

   }
}
