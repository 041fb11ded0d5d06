/*
 * Logs a save_to_roll click, then hands the feed item's base image to the given BitmapCallback. A
 * cached bitmap is passed synchronously, and otherwise the image is requested asynchronously.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;

public class SaveToRollClickListener implements View.OnClickListener {

	final ShareDialogActivity activity;
	final BitmapCallback imageListener;

	public SaveToRollClickListener(ShareDialogActivity activity, BitmapCallback imageListener) {
		this.activity = activity;
		this.imageListener = imageListener;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().logFlowSimple("drawing", "save_to_roll", "clicked", ShareDialogActivity.getFeedItem(activity).getTrackKey());
		Bitmap  bm = SomethingApplication.getBitmapManager().getCachedBitmap(ShareDialogActivity.getBaseImageUrl(activity));
        // On a cache miss the bitmap manager calls imageListener itself once the load ends, either
        // loaded or failed.
        if ( bm == null ) {
        	SomethingApplication.getBitmapManager().getDrawableAsync(ShareDialogActivity.getBaseImageUrl(activity), imageListener, 0, "feed");
        } else {
        	// On a cache hit the callback runs right here, on the UI thread that handled the
        	// click.
        	imageListener.onBitmapLoaded( bm , ShareDialogActivity.getBaseImageUrl(activity) );
        }
	}

}
