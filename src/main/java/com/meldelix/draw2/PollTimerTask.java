/*
 * Runs on the Timer's own thread. Once the fragment has lost its activity, it cancels the poll
 * timer; otherwise it passes the suggested-game check to the UI thread.
 */
package com.meldelix.draw2;

import android.app.Activity;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
	final TurnsFragment fragment;

	PollTimerTask(TurnsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Activity activity = fragment.getActivity();
		if(activity == null) {
			if(fragment.pollTimer != null) {
				fragment.pollTimer.cancel();
			}
			return;
		}

		activity.runOnUiThread(new SuggestedGameRunnable(this));
	}

}
