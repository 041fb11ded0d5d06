/*
 * Done callback for a followers load-more started by FollowersRefreshRunnable; it hides the
 * activity's progress indicator.
 */
package com.meldelix.draw2;

class FollowersRefreshDoneRunnable implements Runnable {
	final FollowersRefreshRunnable refreshRunnable;
	
	FollowersRefreshDoneRunnable(FollowersRefreshRunnable refreshRunnable) {
		this.refreshRunnable = refreshRunnable;
	}

	@Override
    public void run() {
        refreshRunnable.activity.hideProgress();
    }	
}
