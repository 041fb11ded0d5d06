/*
 * A grid row whose weight sum is the column count, so each weight-1 child takes one column. Side
 * padding is spacing in dp converted to pixels; for example, 4 at density 2.0 gives 8.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.widget.LinearLayout;

public class FeedRowLayout
    extends LinearLayout
{
    public FeedRowLayout( final Context context, final int numColumns, final int spacing )
    {
        super( context );

        // Set row weight sum
        this.setWeightSum( numColumns );

        // Set padding
        final int paddingAmount = ( int ) ( context.getResources().getDisplayMetrics().density * spacing );
        this.setPadding( paddingAmount, 0, paddingAmount, 0 );
    }
}
