/*
 * Logs a Facebook share click with the feed item's track key, then calls
 * ShareDialogActivity.ensureFacebookThenShare for the same activity.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;

public class FacebookShareClickListener implements View.OnClickListener {

	final ShareDialogActivity activity;

	public FacebookShareClickListener(ShareDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().logFlowSimple("drawing", "FB", "clicked", ShareDialogActivity.getFeedItem(activity).getTrackKey());
		ShareDialogActivity.ensureFacebookThenShare(activity);
	}

}
