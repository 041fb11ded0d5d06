package com.meldelix.draw2;

import android.app.Activity;

/**
 * Replaces any open progress dialog so only one is ever shown.
 */
class ShowProgressRunnable implements Runnable {
   final AuthManager authManager;
   final Activity activity;
   final String message;

   ShowProgressRunnable(AuthManager authManager, Activity activity, String message) {
      this.authManager = authManager;
      this.activity = activity;
      this.message = message;
   }

   @Override
   public void run() {
      // Closes the previous dialog first so a repeated show does not leave an orphaned window.
      UiUtils.dismissDialogSafely(this.authManager.progressDialog);
      this.authManager.progressDialog = new LoadingDialog(this.activity);
      if(this.message != null) {
         this.authManager.progressDialog.setMessage(this.message);
      }

      this.authManager.progressDialog.show();
   }
}
