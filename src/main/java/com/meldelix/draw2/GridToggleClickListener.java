/*
 * Handles the grid button in the gallery header. It logs the toggle, marks the grid button
 * selected and the list button not. When the header has an adapter, it records grid mode on the
 * header and passes it to the adapter, which does nothing if it is already in grid mode.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.ImageButton;

import com.meldelix.draw2.ui.gallery.GalleryWidgetHeader;

public class GridToggleClickListener
    implements View.OnClickListener
{
    final GalleryWidgetHeader header;
    final ImageButton gridButton;
    final ImageButton listButton;

    public GridToggleClickListener( final GalleryWidgetHeader header, final ImageButton gridButton, final ImageButton listButton )
    {
        this.header = header;
        this.gridButton = gridButton;
        this.listButton = listButton;
    }

    @Override
    public void onClick( final View view )
    {
        AnalyticsTracker.getInstance().logFlowSimple( "toggle_view", "grid", "", "" );

        gridButton.setSelected( true );
        listButton.setSelected( false );

        if( header.adapter != null )
        {
            header.gridMode = true;
            header.adapter.setGridMode( header.gridMode );
        }
    }
}
