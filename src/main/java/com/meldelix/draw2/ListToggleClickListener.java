/*
 * Handles the list button in the gallery header. It logs the toggle, marks the list button
 * selected and the grid button not. When the header has an adapter, it records list mode on the
 * header and passes it to the adapter, which does nothing if it is already in list mode.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.ImageButton;

import com.meldelix.draw2.ui.gallery.GalleryWidgetHeader;

public class ListToggleClickListener
    implements View.OnClickListener
{
    final GalleryWidgetHeader header;
    final ImageButton gridButton;
    final ImageButton listButton;

    public ListToggleClickListener( final GalleryWidgetHeader header, final ImageButton gridButton, final ImageButton listButton )
    {
        this.header = header;
        this.gridButton = gridButton;
        this.listButton = listButton;
    }

    @Override
    public void onClick( final View view )
    {
        AnalyticsTracker.getInstance().logFlowSimple( "toggle_view", "list", "", "" );

        gridButton.setSelected( false );
        listButton.setSelected( true );

        if( header.adapter != null )
        {
            header.gridMode = false;
            header.adapter.setGridMode( header.gridMode );
        }
    }
}
