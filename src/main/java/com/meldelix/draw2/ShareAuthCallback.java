/*
 * Runs the given Runnable on the activity's UI thread once authentication succeeds. Errors are
 * ignored, so the runnable does not run after a failure.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

public class ShareAuthCallback implements AuthCallback{

		final ShareDialogActivity activity;
		final Runnable runnable;

		public ShareAuthCallback(ShareDialogActivity activity, Runnable runnable) {
			this.activity = activity;
			this.runnable = runnable;
		}
		@Override
		public void onSuccess() {
			// runOnUiThread runs the task at once if already on the UI thread, and otherwise posts
			// it.
			activity.runOnUiThread(runnable);
		}

		@Override
		public void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String throwableMessage) {
		}

}
