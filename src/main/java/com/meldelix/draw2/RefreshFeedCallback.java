/*
 * Receives the outcome of a feed refresh. Success posts ApplyRefreshResultRunnable to the main
 * handler to load the new items. Failure finishes the refresh asynchronously and shows the
 * refresh-failed toast, passing the adapter's reportErrors flag. The returned items and counts are
 * not used.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;

import java.util.List;

class RefreshFeedCallback
    implements RefreshableCallback
{
    final RefreshFeedTask task;

    RefreshFeedCallback( final RefreshFeedTask task )
    {
        this.task = task;
    }

    @Override
    public void onSuccess( final List<? extends PersistentVO> items, final int count )
    {
        task.adapter.mainHandler.post( new ApplyRefreshResultRunnable( this ) );
    }

    @Override
    public void onFailure( final List<? extends PersistentVO> items, final int error )
    {
        ( task.adapter ).finishRefreshAsync( task.callback );
        RefreshFailedToast.showRefreshFailed( task.adapter.reportErrors );
    }
}
