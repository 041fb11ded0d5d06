/*
 * Logs a Twitter share click, then starts an async load of the shown item's base image. When
 * getDrawableAsync returns a non-null result, the listener is called right away.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;

public class TwitterShareClickListener implements View.OnClickListener {

	final ShareDialogActivity activity;
	final BitmapCallback imageListener;

	public TwitterShareClickListener(ShareDialogActivity activity, BitmapCallback imageListener) {
		this.activity = activity;
		this.imageListener = imageListener;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().logFlowSimple("drawing", "twitter", "clicked", ShareDialogActivity.getFeedItem(activity).getTrackKey());
        // The listener gets null for both bitmap and url, so this path only fits a callback such
        // as ShareImageListener that reads neither.
        if (SomethingApplication.getBitmapManager().getDrawableAsync(ShareDialogActivity.getBaseImageUrl(activity), imageListener, 0, "feed") != null) {
            // result already available, continue right away
            imageListener.onBitmapLoaded(null, null);
        }
	}



}
