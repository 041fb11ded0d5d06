/*
 * Handles the tutorial login result. Success sets the activity's flowActive flag, which
 * TutorialTouchListener checks before letting taps through. Failure shows a can't-reach-server
 * toast through the sync manager and adds this same callback as a listener on the tutorial flag
 * store.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.tutorial.TurnsTutorialActivity;

public class TutorialLoginCallback implements BinaryCacheListener {

	final TurnsTutorialActivity activity;
	
	public TutorialLoginCallback(TurnsTutorialActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public void onSuccess() {
		activity.flowActive = true;
	}

	@Override
	public void onFailure() {
		CustomToast toast = CustomToast.makeToast(null, LanguageManager.getInstance().getStringById(
		                R.string.package_error, R.string.key_error_cant_reach_server));
		SomethingApplication.getSyncManager().show(toast);
		SomethingApplication.getTutorialFlagStore().addListener(this);
	}

}
