/*
 * Handles a tap on a detail card's image. If the card was bound with skipFadeIn set, it logs the
 * click and opens the drawing screen. Otherwise it takes the drawing's binary track URLs,
 * preferring the cached copy of the item, and shows the view's loading dialog if it has one. It
 * then asks the cache registry to fetch the files. ReplayDownloadCallback starts the replay when
 * they arrive, and ReplayCancelListener unregisters that callback if the dialog is cancelled.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

class DetailItemClickListener
    implements View.OnClickListener
{
    final FeedDetailItemView itemView;
    final SMFeedItemVO item;

    DetailItemClickListener( final FeedDetailItemView itemView, final SMFeedItemVO item )
    {
        this.itemView = itemView;
        this.item = item;
    }

    @Override
    public void onClick( final View v )
    {
        itemView.trackDrawingClick( item );

        if( itemView.skipFadeIn )
        {
            AnalyticsTracker.getInstance().logFlowSimple( "drawing", "", "clicked", itemView.feedItem.getTrackKey() );

            DetailedDrawingActivity.launchDefault( itemView.getContext(), item, false );
        }
        else
        {
            List<String> binaryTrackURLS = null;

            final SMFeedItemVO fullItem = SMFeedCacheRegistry.getInstance().getCachedFeedItem( item.getUri() );
            if( fullItem != null )
            {
                binaryTrackURLS = fullItem.getAssociatedBinaryTrackUrls();
            }
            else
            {
                binaryTrackURLS = item.getAssociatedBinaryTrackUrls();
            }

            // If there are no track URLs, the click is tracked but no dialog or download starts.
            if( binaryTrackURLS.size() != 0 )
            {
                final String encodedUri;
                try
                {
                    encodedUri = URLEncoder.encode( item.getUri(), "UTF-8" );
                }
                catch( final UnsupportedEncodingException e )
                {
                    // UTF-8 is a charset every Java runtime supports, so this branch only drops
                    // the click if that ever fails.
                    return;
                }

                // The same listener instance goes to both the cancel listener and the cache
                // request, so cancelling removes exactly the listener that was registered.
                final BinaryCacheListener cacheListener = new ReplayDownloadCallback( this, encodedUri );

                if( itemView.progressDialogControls != null )
                {
                    itemView.progressDialogControls.showProgress(
                        LanguageManager.getInstance().getStringById( R.string.package_game, R.string.key_game_loading_title ),
                        new ReplayCancelListener( this, cacheListener ) );
                }

                SomethingApplication.getCacheRegistry().cacheFiles( binaryTrackURLS, true, cacheListener );
            }
        }
    }
}
