/*
 * Ends a refresh without new data by passing the task's callback to finishRefreshAsync.
 */
package com.meldelix.draw2;

class RefreshRetryRunnable
    implements Runnable
{
    final RefreshFeedTask task;

    RefreshRetryRunnable( final RefreshFeedTask task )
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        ( task.adapter ).finishRefreshAsync( task.callback );
    }
}
