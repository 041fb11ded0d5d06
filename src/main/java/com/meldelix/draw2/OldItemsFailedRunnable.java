package com.meldelix.draw2;

/**
 * Main-thread step that ends loading after a failed fetch of older items.
 */
class OldItemsFailedRunnable implements Runnable {
	final OldItemsCallback callback;
	
	OldItemsFailedRunnable(OldItemsCallback callback) {
		this.callback = callback;
	}
	
    @Override
    public void run() {
        // Unlike a failed refresh, no toast is shown here.
        callback.task.adapter.finishRefreshAsync(callback.task.callback);
    }
}
