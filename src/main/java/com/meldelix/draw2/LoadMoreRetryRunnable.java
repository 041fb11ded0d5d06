/*
 * Posted when the adapter has no feed model. It ends the pending load-more by passing its callback
 * to finishRefresh.
 */
package com.meldelix.draw2;

class LoadMoreRetryRunnable
    implements Runnable
{
    final LoadMoreFeedTask task;

    LoadMoreRetryRunnable( final LoadMoreFeedTask task )
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.adapter.finishRefresh( task.callback );
    }
}
