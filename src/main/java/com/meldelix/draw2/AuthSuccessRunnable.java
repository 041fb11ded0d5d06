/*
 * Calls the caller's onSuccess once notifySuccess posts it to the main looper; notifySuccess posts
 * it only for a non-null callback.
 */
package com.meldelix.draw2;

class AuthSuccessRunnable implements Runnable {
   final AuthManager authManager;
   final AuthCallback callback;

   AuthSuccessRunnable(AuthManager authManager, AuthCallback callback) {
      this.authManager = authManager;
      this.callback = callback;
   }

   @Override
   public void run() {
      this.callback.onSuccess();
   }
}
