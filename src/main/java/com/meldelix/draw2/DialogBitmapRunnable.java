/*
 * Puts a loaded bitmap into the callback's image view. DialogImageCallback posts this to the main
 * looper so the view is changed on the UI thread.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

class DialogBitmapRunnable implements Runnable {
	final DialogImageCallback callback;
	final Bitmap bitmap;

	DialogBitmapRunnable(final DialogImageCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		this.callback.imageView.setImageBitmap(this.bitmap);
	}
}
