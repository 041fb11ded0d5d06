/*
 * Runnable that asks the chooser's feed adapter to refresh with true when it runs. Its caller
 * chooses when and on which thread that refresh happens.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.recycled.RecycledDrawingChooserActivity;

public class ChooserRefreshRunnable implements Runnable {
	final RecycledDrawingChooserActivity activity;
	final FeedChooserAdapter feedAdapter;

	public ChooserRefreshRunnable(RecycledDrawingChooserActivity activity, FeedChooserAdapter adapter) {
		this.activity = activity;
		this.feedAdapter = adapter;
	}

	@Override
	public void run() {
		this.feedAdapter.refresh(true);
	}
}
