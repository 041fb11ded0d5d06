/*
 * Main-thread step of a load-more: it swaps the adapter's items for the full-list snapshot, then
 * finishes the loading state.
 */
package com.meldelix.draw2;

import java.util.List;

class OldItemsAddRunnable implements Runnable {
	final OldItemsCallback callback;
	final List items;
	
	OldItemsAddRunnable(OldItemsCallback callback, List items) {
		this.callback = callback;
		this.items = items;
	}

    @Override
    public void run() {
        synchronized (callback.task.adapter.items) {
            callback.task.adapter.items = items;
        }

        callback.task.adapter.finishRefreshAsync(callback.task.callback);
    }
}
