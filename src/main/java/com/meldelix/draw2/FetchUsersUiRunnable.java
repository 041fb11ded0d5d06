package com.meldelix.draw2;

/**
 * Builds the adapter after user ids have been fetched.
 */
class FetchUsersUiRunnable implements Runnable {
	final FetchUsersDoneCallback callback;
	
	FetchUsersUiRunnable(FetchUsersDoneCallback callback) {
		this.callback = callback;
	}

	@Override
    public void run() {
        if (callback.activity.listView != null) {
            // Set up the adapter unless the activity was already destroyed
            callback.activity.setupAdapter();
        }
    }
}
