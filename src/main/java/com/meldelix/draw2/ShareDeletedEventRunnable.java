/*
 * Closes the share screen when a delete event names the feed item it is showing. Events for other
 * feed URIs are ignored.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.event.share.SMShareEventDeleted;

public class ShareDeletedEventRunnable implements Runnable {
	final ShareDialogActivity activity;
	final SMShareEventDeleted deletedEvent;

	public ShareDeletedEventRunnable(ShareDialogActivity activity,SMShareEventDeleted event) {
		this.activity = activity;
		this.deletedEvent = event;
	}

	@Override
	public void run() {
		if (ShareDialogActivity.getFeedItem(activity).getUri().equals(this.deletedEvent.getFeedUri())) {
			activity.finish();
		}
	}

}
