/*
 * Runs on the main looper after hideProgress posts it: it dismisses the manager's progress dialog
 * through UiUtils and then drops the reference.
 */
package com.meldelix.draw2;

class DismissProgressRunnable implements Runnable {
   final AuthManager authManager;

   DismissProgressRunnable(AuthManager authManager) {
      this.authManager = authManager;
   }

   @Override
   public void run() {
      UiUtils.dismissDialogSafely(this.authManager.progressDialog);
      this.authManager.progressDialog = null;
   }
}
