/*
 * Requests Facebook publish permission for the share activity; the flow continues in
 * ShareFeedCallback.onGranted, or stops in onDenied.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.ShareDialogActivity;

public class ShareFeedRunnable implements Runnable {
	final ShareDialogActivity activity;

	public ShareFeedRunnable(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FacebookManager.getInstance().requirePublishPermission(activity, new ShareFeedCallback(this));
	}
}
