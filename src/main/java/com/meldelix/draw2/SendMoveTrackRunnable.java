/*
 * Records the "send_move" performance path through AnalyticsTracker each time it is run as a
 * Runnable.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.share.ShareActivity;

public class SendMoveTrackRunnable
		implements java.lang.Runnable {
	final com.meldelix.draw2.ui.share.ShareActivity activity;

	public SendMoveTrackRunnable(com.meldelix.draw2.ui.share.ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		com.meldelix.draw2.AnalyticsTracker
				.getInstance()
				.logPerfPath("send_move");
	}
}
