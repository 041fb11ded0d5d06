package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

/**
 * Starts the promo scheduler off the main thread once, after the first successful feed fetch.
 */
class RefreshFeedTask extends ZAsyncTask {
	final FreshItemsCallback callback;
	
	RefreshFeedTask(FreshItemsCallback callback){
		this.callback = callback;
	}

    @Override
    protected Object doInBackground(final Object[] args) {
    	return refreshFeedCache((Void[])args);
    }
    
    protected Void refreshFeedCache(Void... params) {
    	PromoScheduler promo = PromoScheduler.getInstance();
    	promo.start();
		return null;
	}	
}
