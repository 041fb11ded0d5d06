/*
 * Runnable that keeps a tutorial activity and, when run, logs the "flows/tutorial" performance
 * path through the analytics tracker.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.tutorial.TurnsTutorialActivity;

public class TutorialFlowRunnable implements Runnable {

	final TurnsTutorialActivity activity;
	
	public TutorialFlowRunnable(TurnsTutorialActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void run() {
		AnalyticsTracker.getInstance().logPerfPath("flows/tutorial");
	}

}
