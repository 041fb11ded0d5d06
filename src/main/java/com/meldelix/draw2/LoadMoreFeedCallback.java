/*
 * Receives the result of a next-page request. Success hands the returned items to a
 * LoadMoreResultRunnable on the adapter's main handler. Failure finishes the refresh directly on
 * the calling thread, without touching the items.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.LoadMoreItemsCallback;
import com.meldelix.draw2.model.PersistentVO;

import java.util.List;

class LoadMoreFeedCallback
    implements LoadMoreItemsCallback
{
    final LoadMoreFeedTask task;

    LoadMoreFeedCallback( final LoadMoreFeedTask task )
    {
        this.task = task;
    }

    @Override
    public void onSuccess( final List<? extends PersistentVO> items, final List<? extends PersistentVO> paginationKey )
    {
        task.adapter.mainHandler.post( new LoadMoreResultRunnable( this, items ) );
    }

    @Override
    public void onFailure( final List<? extends PersistentVO> items, final List<? extends PersistentVO> paginationKey )
    {
        task.adapter.finishRefresh( task.callback );
    }
}
