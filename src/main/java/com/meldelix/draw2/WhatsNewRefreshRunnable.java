/*
 * Runnable that calls the activity's applyRadialGradient when run, so that step can be queued as a
 * task.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

public class WhatsNewRefreshRunnable implements Runnable {

	final WhatsNewActivity activity;
	public WhatsNewRefreshRunnable(WhatsNewActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void run() {
		activity.applyRadialGradient();
	}

}
