/*
 * Done callback for a followees load-more started by FolloweesRefreshRunnable; it hides the
 * activity's progress indicator.
 */
package com.meldelix.draw2;

class FolloweesRefreshDoneRunnable implements Runnable {
	final FolloweesRefreshRunnable refreshRunnable;
	
	FolloweesRefreshDoneRunnable(FolloweesRefreshRunnable refreshRunnable) {
		this.refreshRunnable = refreshRunnable;
	}

	@Override
    public void run() {
        refreshRunnable.activity.hideProgress();
    }
}
