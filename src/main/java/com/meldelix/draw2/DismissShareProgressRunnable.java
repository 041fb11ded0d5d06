/*
 * Dismisses the share activity's progressDialog through UiUtils, reading the field when run, so it
 * acts on whichever dialog is current then.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.ShareDialogActivity;

public class DismissShareProgressRunnable implements Runnable {
	final ShareDialogActivity activity;

	public DismissShareProgressRunnable(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UiUtils.dismissDialogSafely(activity.progressDialog);
	}
}
