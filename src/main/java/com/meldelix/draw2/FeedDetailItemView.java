/*
 * A detail card for one feed item that switches between two layouts on bindItem's fade flag. With
 * the flag set, it hides the title and summary cells and the privacy button, shows a placeholder
 * background and is measured square. Without it, the cells are filled in and the privacy button is
 * shown only to the item's owner. In both cases the image gets a DetailItemClickListener, which
 * reads skipFadeIn and progressDialogControls from this view to choose between opening the drawing
 * and downloading its replay.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.net.AppCredentials;

public class FeedDetailItemView
    extends DetailsCardContainerView
{
    private static final String TAG = FeedDetailItemView.class.getSimpleName();

    /**
     * Loading dialog used while a replay downloads; when it is null the download runs without one.
     * It is cleared when the view detaches.
     */
    LoadingView progressDialogControls;

    public FeedDetailItemView( final Context context )
    {
        super( context );
    }

    public void bindItem( final boolean fade, final SMFeedItemVO feedItem )
    {
        bindItem( fade, feedItem, false );
    }

    public boolean isMoreButtonRounded()
    {
        return true;
    }

    public void bindItem( final boolean fade, final SMFeedItemVO feedItem, final boolean usePlaceholderThumbnail )
    {
        // The base class binds first, even for a null item. With a null item nothing below runs,
        // so skipFadeIn and the click listener keep their earlier values.
        super.bindFeedItem( feedItem, usePlaceholderThumbnail );

        if( feedItem != null )
        {
            this.skipFadeIn = fade;

            titleCell.setVisibility( skipFadeIn ? GONE : VISIBLE );
            metaSummaryCell.setVisibility( skipFadeIn ? GONE : VISIBLE );

            if( fade )
            {
                if( privacyButton != null )
                {
                    privacyButton.setVisibility( GONE );
                }

                midSection.setBackgroundResource( R.drawable.dummy_gallery_picture_unit_9p );
            }
            else
            {
                if( this.privacyButton != null )
                {
                    // Only the owner of the item sees the privacy button
                    if( AppCredentials.SHARED_INSTANCE.getUserId().equals( feedItem.getUserId() ) )
                    {
                        privacyButton.setVisibility( VISIBLE );
                        setPrivacyIcon( !feedItem.isPublic() );
                    }
                    else
                    {
                        privacyButton.setVisibility( GONE );
                    }
                }

                metaSummaryCell.setMoreButtonRounded( this.isMoreButtonRounded() );

                titleCell.setupTitleCell( feedItem, usePlaceholderThumbnail );
                metaSummaryCell.setupMetaSummaryCell( feedItem );
                // A new action handler is attached on each full bind so it refers to the item
                // currently shown.
                metaSummaryCell.setListener( new FeedItemActionHandler( this.getContext(), feedItem ) );
            }

            // Set on both paths. The listener holds the item bound here, so a recycled view must
            // be rebound to update it.
            this.feedImage.setOnClickListener( new DetailItemClickListener( this, feedItem ) );
        }
    }

    @Override
    protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
    {
        // With skipFadeIn set, the view is measured as a square
        super.onMeasure( widthMeasureSpec, this.skipFadeIn ? widthMeasureSpec : heightMeasureSpec );
    }

    public void setProgressDialogControls( final LoadingView loadingView )
    {
        this.progressDialogControls = loadingView;
    }

    public void trackDrawingClick( final SMFeedItemVO item )
    {
        AnalyticsTracker.getInstance().logFlowSimple( "drawing", item.getMetaWord(), "clicked", item.getUri() );
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Release the progress dialog controls
        this.setProgressDialogControls( null );

        super.onDetachedFromWindow();
    }
}
