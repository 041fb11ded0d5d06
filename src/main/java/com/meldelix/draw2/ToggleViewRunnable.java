/*
 * Posted after a grid or list switch. It hides the adapter's loading indicator and logs the timing
 * for the toggle-view event started in setGridMode.
 */
package com.meldelix.draw2;

class ToggleViewRunnable
    implements Runnable
{
    final FeedGalleryAdapter adapter;

    ToggleViewRunnable( final FeedGalleryAdapter adapter )
    {
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        this.adapter.setLoadingVisible( false );
        AnalyticsTracker.getInstance().logPerfPath( "flows/my_gallery/toggle_view" );
    }
}
