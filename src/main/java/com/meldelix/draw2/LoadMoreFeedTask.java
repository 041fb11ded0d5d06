/*
 * Background task that asks the adapter's feed model for its next page, with LoadMoreFeedCallback
 * carrying the result back.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

class LoadMoreFeedTask
    extends ZAsyncTask<Void, Void, Void>
{
    final FeedGalleryAdapter adapter;
    final Runnable callback;

    LoadMoreFeedTask( final FeedGalleryAdapter adapter, final Runnable callback )
    {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground( final Void... params )
    {
        return loadMoreInBackground( params );
    }

    protected Void loadMoreInBackground( final Void... params )
    {
        // With no model nothing can be loaded, so the posted runnable only finishes the pending
        // load on the main thread and ends its loading state.
        if( adapter.feedModel == null )
        {
            // TODO: the adapter is in an invalid state, need to remediate
            adapter.mainHandler.post( new LoadMoreRetryRunnable( this ) );
        }
        else
        {
            adapter.feedModel.nextPage( new LoadMoreFeedCallback( this ) );
        }

        return null;
    }
}
