/*
 * Asks a followees activity's adapter to load more, then hides the activity's progress when
 * loading finishes. If there is no adapter yet, it does nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.follows.FolloweesActivity;

public class FolloweesRefreshRunnable implements Runnable {
	final FolloweesActivity activity;
	
	public FolloweesRefreshRunnable(FolloweesActivity activity) {
		this.activity = activity;
	}

	@Override
    public void run() {
        if (activity.adapter != null) {
            activity.adapter.loadMore(new FolloweesRefreshDoneRunnable(this));
        }
    }
}
