/*
 * Bitmap callback for the confirm dialog's preview image. It asks for the full image rather than a
 * thumbnail, and a failed load leaves whatever drawable the view already shows.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

class DialogImageCallback implements BitmapCallback {
	final RecycledDrawingConfirmDialog dialog;
	final ImageView imageView;

	DialogImageCallback(RecycledDrawingConfirmDialog dialog, ImageView imageView) {
		this.dialog = dialog;
		this.imageView = imageView;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// The load may finish off the main thread, so setting the image is posted to the main
		// looper as a DialogBitmapRunnable.
		new Handler(Looper.getMainLooper()).post(new DialogBitmapRunnable(this, bitmap));
	}

	@Override
	public void onBitmapFailed(String url) {
		// nothing to do here.
	}

	@Override
	public boolean wantsThumbnail() {
		return false;
	}
}
