/*
 * Ends a failed feed refresh on the main thread: it finishes the loading state and then shows the
 * failure toast.
 */
package com.meldelix.draw2;

class FreshItemsFailedRunnable implements Runnable {
	final FreshItemsCallback callback;
	
	FreshItemsFailedRunnable(FreshItemsCallback callback){
		this.callback = callback;
	}

    @Override
    public void run() {
        callback.task.adapter.finishRefreshAsync(callback.task.callback);
        RefreshFailedToast.showRefreshFailed();
    }	
}
