/*
 * Per-item click handler. It tracks the click with its own item, logs a drawing click with the
 * view's current item's track key, and opens the drawing screen for its own item. GalleryThumbView
 * replaces it with its default listener within the same bind.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;

class ThumbClickListener
    implements View.OnClickListener
{
    final GalleryThumbView view;
    final SMFeedItemVO item;

    ThumbClickListener( final GalleryThumbView view, final SMFeedItemVO item )
    {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick( final View v )
    {
        view.trackClick( item );

        AnalyticsTracker.getInstance().logFlowSimple( "drawing", "", "clicked", view.item.getTrackKey() );

        DetailedDrawingActivity.launchDefault( view.getContext(), item, false );
    }
}
