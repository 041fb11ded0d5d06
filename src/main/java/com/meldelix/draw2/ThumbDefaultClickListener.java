/*
 * Click handler that reads the thumbnail's current item at click time, tracks the click and opens
 * the drawing screen, so it stays correct after the cell is rebound.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;

class ThumbDefaultClickListener
    implements View.OnClickListener
{
    final GalleryThumbView view;

    ThumbDefaultClickListener( final GalleryThumbView view )
    {
        this.view = view;
    }

    @Override
    public void onClick( final View v )
    {
        view.trackClick( view.item );

        DetailedDrawingActivity.launchDefault( view.getContext(), view.item, false );
    }
}
