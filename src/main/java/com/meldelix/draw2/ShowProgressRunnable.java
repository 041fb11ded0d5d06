package com.meldelix.draw2;

import android.content.DialogInterface;

/**
 * Replaces the current progress dialog; it can only be cancelled when a cancel listener is given.
 */
class ShowProgressRunnable implements Runnable {

    final BaseActivity activity;
    final String message;
    final DialogInterface.OnCancelListener cancelListener;

    ShowProgressRunnable(BaseActivity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        this.activity = activity;
        this.message = message;
        this.cancelListener = cancelListener;
    }

    @Override
    public void run() {
        // Dismisses the old dialog first so it is not lost when the field is overwritten.
        UiUtils.dismissDialogSafely(this.activity.progressDialog);
        this.activity.progressDialog = new LoadingDialog(this.activity, message);
        if (cancelListener != null) {
            this.activity.progressDialog.setCancelable(true);
            this.activity.progressDialog.setOnCancelListener(cancelListener);
        }
        this.activity.progressDialog.show();
    }
}
