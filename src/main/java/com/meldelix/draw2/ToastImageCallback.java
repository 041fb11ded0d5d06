/*
 * Callback for a quest icon load. It wraps the loaded bitmap in a BitmapDrawable and shows the
 * quest toast on the main thread with the held swatch, title and detail. A failed load shows no
 * toast.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldelix.draw2.app.SomethingApplication;

// icon load callback, presents toast on success
final class ToastImageCallback implements BitmapCallback {
	final Drawable swatchDrawable;
	final String title;
	final String detail;

	ToastImageCallback(Drawable swatchDrawable, String title, String detail) {
		this.swatchDrawable = swatchDrawable;
		this.title = title;
		this.detail = detail;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// Uses the application context's resources, since the callback holds no context of its
		// own.
		Drawable imageDrawable = new BitmapDrawable(SomethingApplication.getAppContext().getResources(), bitmap);

		QuestToast.showOnMainThread(imageDrawable, swatchDrawable, title, detail);
	}

	@Override
	public void onBitmapFailed(String url) {
		// nothing to do
	}

	@Override
	public boolean wantsThumbnail() {
		return false;
	}
}
