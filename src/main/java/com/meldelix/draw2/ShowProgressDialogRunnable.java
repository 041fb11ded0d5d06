/*
 * Replaces the share activity's progress dialog with a new cancelable LoadingDialog that shows the
 * given message, so at most one such dialog is on screen.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.ShareDialogActivity;

public class ShowProgressDialogRunnable implements Runnable {
    final String message;
    final ShareDialogActivity activity;

	public ShowProgressDialogRunnable(ShareDialogActivity activity, String message) {
		this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The old dialog is dismissed first, because overwriting the field would otherwise leave
        // it showing with no reference to close it.
        UiUtils.dismissDialogSafely(this.activity.progressDialog);
        this.activity.progressDialog = new LoadingDialog(activity, message);
        this.activity.progressDialog.setCancelable(true);
        this.activity.progressDialog.show();
    }
}
