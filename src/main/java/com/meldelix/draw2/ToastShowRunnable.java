/*
 * Posted to the main looper by QuestToast.showOnMainThread. It builds the QuestToast on that
 * thread and puts it in the sync manager's queue instead of showing it directly.
 */
package com.meldelix.draw2;

import android.graphics.drawable.Drawable;

import com.meldelix.draw2.app.SomethingApplication;

final class ToastShowRunnable implements Runnable {
	final Drawable imageDrawable;
	final Drawable swatchDrawable;
	final String title;
	final String detail;

	ToastShowRunnable(Drawable imageDrawable, Drawable swatchDrawable, String title, String detail) {
		this.imageDrawable = imageDrawable;
		this.swatchDrawable = swatchDrawable;
		this.title = title;
		this.detail = detail;
	}
	
	@Override
	public void run() {
		// The toast is built here rather than by the caller because its constructor looks up and
		// changes views.
		QuestToast toast = new QuestToast(imageDrawable, swatchDrawable, this.title, this.detail);
		SomethingApplication.getSyncManager().enqueue(toast);
	}
}
