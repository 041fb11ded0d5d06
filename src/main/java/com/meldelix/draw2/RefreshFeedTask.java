package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

/**
 * Made for a feed adapter, it refreshes the adapter's feed model off the main thread; results and
 * failures are reported back through RefreshFeedCallback. Made after fresh feed items, it starts
 * the promo scheduler off the main thread once, after the first successful feed fetch.
 */
class RefreshFeedTask extends ZAsyncTask<Void, Void, Void> {
	final FreshItemsCallback freshItems;
    final FeedGalleryAdapter adapter;
    final Runnable callback;
    final boolean forceRefresh;
	
	RefreshFeedTask(FreshItemsCallback callback){
		this.freshItems = callback;
		this.adapter = null;
		this.callback = null;
		this.forceRefresh = false;
	}

    RefreshFeedTask( final FeedGalleryAdapter adapter, final Runnable callback, final boolean forceRefresh )
    {
        this.freshItems = null;
        this.adapter = adapter;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected Void doInBackground(final Void... params) {
    	return adapter != null ? refreshInBackground(params) : refreshFeedCache(params);
    }
    
    protected Void refreshFeedCache(Void... params) {
    	PromoScheduler promo = PromoScheduler.getInstance();
    	promo.start();
		return null;
	}	

    protected Void refreshInBackground( final Void... params )
    {
        // With no feed model, the refresh is still ended on the main thread, so the caller's
        // callback runs and the loading state ends.
        if( adapter.feedModel == null )
        {
            // TODO: the adapter is in an invalid state, need to remediate
            adapter.mainHandler.post( new RefreshRetryRunnable( this ) );
        }
        else
        {
            // The model calls back through RefreshFeedCallback when the refresh finishes.
            adapter.feedModel.refresh( forceRefresh, new RefreshFeedCallback( this ) );
        }

        return null;
    }
}
