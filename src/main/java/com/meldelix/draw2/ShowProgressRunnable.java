package com.meldelix.draw2;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Replaces the current progress dialog, so only one is ever shown: the activity's own (which can
 * only be cancelled when a cancel listener is given), or the one AuthManager shows over an
 * activity during login.
 */
class ShowProgressRunnable implements Runnable {

    final AuthManager authManager;
    final Activity activity;
    final String message;
    final DialogInterface.OnCancelListener cancelListener;

    ShowProgressRunnable(BaseActivity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        this.authManager = null;
        this.activity = activity;
        this.message = message;
        this.cancelListener = cancelListener;
    }

    ShowProgressRunnable(AuthManager authManager, Activity activity, String message) {
        this.authManager = authManager;
        this.activity = activity;
        this.message = message;
        this.cancelListener = null;
    }

    @Override
    public void run() {
        if (authManager != null) {
            // Closes the previous dialog first so a repeated show does not leave an orphaned window.
            UiUtils.dismissDialogSafely(this.authManager.progressDialog);
            this.authManager.progressDialog = new LoadingDialog(this.activity);
            if (this.message != null) {
                this.authManager.progressDialog.setMessage(this.message);
            }
            this.authManager.progressDialog.show();
            return;
        }
        BaseActivity baseActivity = (BaseActivity) this.activity;
        // Dismisses the old dialog first so it is not lost when the field is overwritten.
        UiUtils.dismissDialogSafely(baseActivity.progressDialog);
        baseActivity.progressDialog = new LoadingDialog(baseActivity, message);
        if (cancelListener != null) {
            baseActivity.progressDialog.setCancelable(true);
            baseActivity.progressDialog.setOnCancelListener(cancelListener);
        }
        baseActivity.progressDialog.show();
    }
}
