package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

/**
 * Decides on start whether the whats new page is shown or login starts at once.
 */
public class WhatsNewFlowRunnable implements Runnable {

	final WhatsNewActivity activity;
	
	public WhatsNewFlowRunnable(WhatsNewActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void run() {
		// Once the whats new flag is set, log in directly; otherwise show the whats new page
		if (SomethingApplication.getTutorialFlagStore().isComplete("tutorialWhatsNew")) {
			// Flag set by WhatsNewLetsPlayListener, so the pages are seen only once.
			AuthManager.getInstance().login(activity, WhatsNewActivity.getLoginCallback(activity));
		} else {
			WhatsNewActivity.callSetupWhatsNewLayout(activity);
		}
	}

}
