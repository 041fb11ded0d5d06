/*
 * Background step of a feed load-more: on the worker thread it asks the feed model for older
 * items. OldItemsCallback handles the answer, and the task itself returns null.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

class OldItemsTask extends ZAsyncTask {
	final FeedAdapter adapter;
	final Runnable callback;
	
	OldItemsTask(FeedAdapter adapter, Runnable callback) {
		this.adapter = adapter;
		this.callback = callback;
	}

    @Override
    protected Object doInBackground(final Object[] args) {
    	return fetchOldItems((Void[])args);
    }

	protected Void fetchOldItems(Void... params) {			
		adapter.feedModel.getOldItems(new OldItemsCallback(this));

		return null;
	}
}
