/*
 * Logs a cancel_share click with the feed item's track key, then closes the share dialog activity.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;

public class CancelShareClickListener implements View.OnClickListener {

	final ShareDialogActivity activity;

	public CancelShareClickListener(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().logFlowSimple("drawing", "cancel_share", "clicked", ShareDialogActivity.getFeedItem(activity).getTrackKey());
        activity.finish();
	}

}
