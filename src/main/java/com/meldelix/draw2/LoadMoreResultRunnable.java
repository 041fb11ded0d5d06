/*
 * Main-thread step after a next page loads. It reloads the adapter's items from the model's full
 * sorted list, not just the new page, then finishes the refresh.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

import java.util.List;

class LoadMoreResultRunnable
    implements Runnable
{
    final LoadMoreFeedCallback callback;
    final List items;

    LoadMoreResultRunnable( final LoadMoreFeedCallback callback, final List items )
    {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void run()
    {
        // An empty page sets reloading to true; ApplyRefreshResultRunnable clears it after a full
        // refresh.
        if( items.size() == 0 )
        {
            callback.task.adapter.reloading = true;
        }

        if( callback.task.adapter.feedModel != null )
        {
            final List<SMFeedItemVO> sortedItems = callback.task.adapter.feedModel.sortedList();
            callback.task.adapter.setItems( sortedItems );
        }

        callback.task.adapter.finishRefresh( callback.task.callback );
    }
}
