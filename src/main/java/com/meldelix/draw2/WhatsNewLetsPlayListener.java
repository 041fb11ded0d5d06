/*
 * Handles the let's-play button. It logs the click to analytics, marks the what's-new tutorial
 * complete, switches the activity to its splash layout and then starts a login whose result goes
 * to the activity's login callback.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

public class WhatsNewLetsPlayListener implements android.view.View.OnClickListener {

	final WhatsNewActivity activity;
	public WhatsNewLetsPlayListener(WhatsNewActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().logFlowSimple("lets_play", "clicked", null, null);
		AnalyticsTracker.getInstance().logAssociation("device_login_click", null);
		// With this flag set, WhatsNewFlowRunnable goes straight to login instead of showing the
		// what's-new pages.
		SomethingApplication.getTutorialFlagStore().markComplete("tutorialWhatsNew");
		WhatsNewActivity.callSetupSplashLayout(activity);
		AuthManager.getInstance().login(activity, WhatsNewActivity.getLoginCallback(activity));
	}

}
