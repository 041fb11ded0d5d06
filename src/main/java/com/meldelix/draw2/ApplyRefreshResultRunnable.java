/*
 * Runs on the main thread after a feed refresh succeeds. It copies the model's sorted items into
 * the adapter, finishes the refresh, then clears the adapter's reloading flag.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

import java.util.List;

class ApplyRefreshResultRunnable
    implements Runnable
{
    final RefreshFeedCallback callback;

    ApplyRefreshResultRunnable( final RefreshFeedCallback callback )
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // With a null model the current items stay as they are, but the refresh is still finished.
        if( callback.task.adapter.feedModel != null )
        {
            final List<SMFeedItemVO> sortedItems = callback.task.adapter.feedModel.sortedList();
            callback.task.adapter.setItems( sortedItems );
        }

        callback.task.adapter.finishRefreshAsync( callback.task.callback );

        callback.task.adapter.reloading = false;
    }
}
