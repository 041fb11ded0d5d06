/*
 * On the UI thread, creates a suggested game if needed. The list is notified only when
 * replaceSuggestedMatch returns true.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.match.SMMatchVO;

class SuggestedGameRunnable implements Runnable {
	final PollTimerTask timerTask;

	SuggestedGameRunnable(PollTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		SMMatchVO match = timerTask.fragment.matchList.createSuggestedGameIfNeeded();
		if(timerTask.fragment.adapter != null && timerTask.fragment.adapter.replaceSuggestedMatch(match)) {
			timerTask.fragment.adapter.notifyDataSetChanged();
		}
	}

}
