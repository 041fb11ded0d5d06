/*
 * When run, logs the perf path "flows/shop/<category key>" for the load task's fragment category.
 * This is the same path ShopCategoryFragment starts its event with.
 */
package com.meldelix.draw2;

import java.util.Locale;

class TrackFlowRunnable implements Runnable {

	final ShopCategoryLoadTask task;
	
	TrackFlowRunnable(ShopCategoryLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		 AnalyticsTracker.getInstance().logPerfPath(String.format(Locale.ENGLISH, "%s/%s", "flows/shop", task.fragment.category.key));
	}
}
