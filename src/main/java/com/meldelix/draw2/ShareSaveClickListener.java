/*
 * Hands the shown item's base image to the given BitmapCallback. A cached bitmap is passed
 * synchronously, and otherwise an async load is started whose result reaches the same callback.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;

public class ShareSaveClickListener implements View.OnClickListener {

final ShareDialogActivity activity;
final BitmapCallback imageListener;

	public ShareSaveClickListener(ShareDialogActivity activity, BitmapCallback imageListener) {
		this.activity = activity;
		this.imageListener = imageListener;
	}

	@Override
	public void onClick(View v) {
    	Bitmap  bm = SomethingApplication.getBitmapManager().getCachedBitmap(ShareDialogActivity.getBaseImageUrl(activity));
        if ( bm == null ) {
        	SomethingApplication.getBitmapManager().getDrawableAsync(ShareDialogActivity.getBaseImageUrl(activity), imageListener, 0, "feed");
        } else {
        	// On a cache hit the callback runs at once on the UI thread that handled the click.
        	imageListener.onBitmapLoaded( bm , ShareDialogActivity.getBaseImageUrl(activity) );
        }
	}

}
