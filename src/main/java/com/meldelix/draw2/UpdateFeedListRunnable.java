/*
 * Main-thread step of a successful refresh: it swaps in the snapshot FreshItemsCallback took, then
 * finishes the loading state with the done callback.
 */
package com.meldelix.draw2;

import java.util.List;

class UpdateFeedListRunnable implements Runnable {
	final FreshItemsCallback callback;
	final List feedList;
	
	UpdateFeedListRunnable(FreshItemsCallback callback, List feedList) {
		this.callback = callback;
		this.feedList = feedList;
	}

    @Override
    public void run() {
        // The lock is on the list being replaced, matching the adapter's own reads.
        synchronized (callback.task.adapter.items) {
            callback.task.adapter.items = feedList;
        }

        callback.task.adapter.finishRefreshAsync(callback.task.callback);
    }
}
