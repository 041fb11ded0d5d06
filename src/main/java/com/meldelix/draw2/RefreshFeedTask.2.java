package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

/**
 * Refreshes the feed model off the main thread. Results and failures are reported back through
 * RefreshFeedCallback.
 */
class RefreshFeedTask
    extends ZAsyncTask<Void, Void, Void>
{
    final FeedGalleryAdapter adapter;
    final Runnable callback;
    final boolean forceRefresh;

    RefreshFeedTask( final FeedGalleryAdapter adapter, final Runnable callback, final boolean forceRefresh )
    {
        this.adapter = adapter;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    @Override
    protected Void doInBackground( final Void... params )
    {
        return refreshInBackground( params );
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
