/*
 * Background step of a feed refresh: on the worker thread it asks the feed model for fresh items
 * and passes the refreshing flag through. FreshItemsCallback handles the answer.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

class RefreshItemsTask extends ZAsyncTask {
	final FeedAdapter adapter;
	final boolean refreshing;
	final Runnable callback;
	
	RefreshItemsTask(FeedAdapter adapter, boolean refreshing, Runnable callback) {
		this.adapter = adapter;
		this.refreshing = refreshing;
		this.callback = callback;
	}

    protected Void fetchFreshItems(Void... params) {													
    	// With no feed model, no request is made and no callback is created.
    	if (adapter.feedModel != null) {
    		adapter.feedModel.getFreshItems(refreshing, new FreshItemsCallback(this));
    	}
    	
		return null;
	}

    @Override
    protected Object doInBackground(final Object[] args) {
    	return fetchFreshItems((Void[])args);
    }	
}
