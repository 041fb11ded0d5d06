/*
 * Receives the end of the follower model's user-id fetch and hands control to FetchUsersUiRunnable
 * on the activity's UI thread, which sets up the list adapter.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMFollowerModel$FetchUsersCallback;

class FetchUsersDoneCallback implements SMFollowerModel$FetchUsersCallback {
	final FollowsActivity activity;
	
	FetchUsersDoneCallback(FollowsActivity activity) {
		this.activity = activity;
	}

	@Override
    public void complete() {
        // On the UI thread, do the following:
        activity.runOnUiThread(new FetchUsersUiRunnable(this));
    }
}
