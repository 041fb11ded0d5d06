/*
 * Feeds a ListView with a feed model's items, shown either as rows of getColumnCount() thumbnails
 * or as one detail or reference card per item. Items come from the model's sorted list; each is
 * replaced by its cached copy when the cache registry has one, and reported or deleted entries are
 * dropped. In grid mode adapter positions are rows, so counts and scroll positions are converted
 * between rows and items. Refresh and load-more run as tasks on the worker handler. Their
 * callbacks post back to mainHandler to reload the items and finish the refresh.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;

import java.util.ArrayList;
import java.util.List;

public class FeedGalleryAdapter
    extends ListLoadingAdapter
{
    final boolean reportErrors;

    protected List<SMFeedItemVO> items;
    SMFeedModel feedModel;

    private final String userId;

    /**
     * Set while the list is touch-scrolled or flung, so thumbnails bind from the bitmap cache
     * without fetching.
     */
    private boolean scrolling = false;
    private boolean gridMode;

    public FeedGalleryAdapter( final Context context, final ListView listView, final SMFeedModel feedModel, final String userId )
    {
        this( context, listView, feedModel, userId, true );
    }

    public FeedGalleryAdapter( final Context context, final ListView listView, final SMFeedModel feedModel, final String userId,
                               final boolean reportErrors )
    {
        super( context, listView );

        setFeedModel( feedModel );
        // The model must not be null here. Items are filtered once by getFilteredItems and again
        // in setItems after cached copies are swapped in, so an item reported or deleted only in
        // its cached copy is still dropped.
        setItems( getFilteredItems( feedModel ) );

        this.gridMode = defaultGridMode();
        this.reportErrors = reportErrors;
        this.userId = userId;
    }

    public List<SMFeedItemVO> getFilteredItems( final SMFeedModel feedModel )
    {
        return filterVisible( feedModel.sortedList() );
    }

    /**
     * Builds a new list, in input order, of the items that are neither reported nor deleted; the
     * input list is left unchanged.
     */
    public static List<SMFeedItemVO> filterVisible( final List<SMFeedItemVO> items )
    {
        final List<SMFeedItemVO> filteredOut = new ArrayList<SMFeedItemVO>();
        for( SMFeedItemVO itemInCache : items )
        {
            // Filter out items if they were reported or deleted
            if( !itemInCache.getReported() && !itemInCache.isDeleted() )
            {
                filteredOut.add( itemInCache );
            }
        }

        return filteredOut;
    }

    public void setFeedModel( final SMFeedModel feedModel )
    {
        this.feedModel = feedModel;
    }

    public void setItems( final List<SMFeedItemVO> items )
    {
        final List<SMFeedItemVO> itemsFromCache = new ArrayList<SMFeedItemVO>( items.size() );

        for( SMFeedItemVO item : items )

        {
            // Each item is replaced by the registry's copy for the same URI when one exists, and
            // then the whole list is filtered. For example, five items where one cached copy is
            // deleted leave four.
            SMFeedItemVO itemFromCache = SMFeedCacheRegistry.getInstance().getCachedFeedItem( item.getUri() );

            if( itemFromCache != null )
            {
                item = itemFromCache;
            }

            itemsFromCache.add( item );
        }

        this.items = filterVisible( itemsFromCache );
    }

    public void setGridMode( final boolean gridMode )
    {
        if( gridMode != this.gridMode )
        {
            this.gridMode = gridMode;
            AnalyticsTracker.getInstance().recordEventStart( "flows/my_gallery/toggle_view" );

            final int pos;

            // gridMode already holds the new value, so getCount() below counts in the new unit.
            if( this.gridMode )
            {
                // Switching to grid, the item index becomes a row: first visible item 7 with three
                // columns gives row 2.
                pos = Math.min( ( listView.getFirstVisiblePosition() / getColumnCount() ), getCount() );
            }
            else
            {
                // Switching to list, the row becomes its first item: row 2 gives item 6.
                pos = Math.min( ( listView.getFirstVisiblePosition() * getColumnCount() ), getCount() );
            }

            this.notifyDataSetChanged();

            listView.setSelectionFromTop( pos + 1, 1 );

            // Delay til the next tick
            listView.post( new ToggleViewRunnable( this ) );
        }
    }

    @Override
    public int getCount()
    {
        int ret = 0;
        if( items != null )
        {
            // In grid mode the count is rows, rounded up: ten items in three columns give 3 full
            // rows plus 1 for the remainder, so 4.
            if( gridMode )
            {
                // Get # of rows
                ret = ( items.size() / getColumnCount() );

                // See if we have a remainder
                if( ( items.size() % getColumnCount() ) > 0 )
                {
                    ret++;
                }
            }
            else
            {
                ret = items.size();
            }
        }

        return ret;
    }

    @Override
    public Object getItem( final int position )
    {
        return items.get( position );
    }

    @Override
    public long getItemId( final int position )
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // There are three view types: 0 is a grid row, 1 a detail card and 2 a reference card.
        return 3;
    }

    @Override
    public int getItemViewType( final int position )
    {
        // In list mode, items of type 4 use the reference card and all others use the detail card.
        return gridMode ? 0 : ( ( getItem( position ) != null
                                  && ( ( SMFeedItemVO ) getItem( position ) ).getType() == 4 ) ? 2 : 1 );
    }

    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent )
    {
        final LinearLayout ret;

        if( getItemViewType( position ) == 0 )
        {
            final FeedRowLayout rowLayout;

            if( convertView == null )
            {
                rowLayout = new FeedRowLayout( context, getColumnCount(), 4 );
                ret = rowLayout;
            }
            else
            {
                rowLayout = ( FeedRowLayout ) convertView;
                ret = rowLayout;
            }

            final int widgetCellNum = Math.min( ( ( position + 1 ) * getColumnCount() ), items.size() );

            int nextIdx = ( position * getColumnCount() );

            final int gridItemsToProcess = widgetCellNum - nextIdx;

            // Every column is bound on each call, and getThumbnailView hides cells past the last
            // item, so a short last row keeps its layout. For ten items, row 3 binds index 9 and
            // hides 10 and 11.
            for( int i = 0; i < getColumnCount(); i++ )
            {
                // Newly created cells get layout params and are added to the row
                final boolean createParams = ( rowLayout.getChildAt( i ) == null );
                final View v = getThumbnailView( nextIdx + i, rowLayout.getChildAt( i ), userId );

                if( createParams )
                {
                    // Zero width with weight 1 gives each cell an equal share of the row, whose
                    // weight sum is the column count.
                    v.setLayoutParams( new LinearLayout.LayoutParams( 0, 0, 1 ) );
                    rowLayout.addView( v );
                }
            }
        }
        else
        {
            if( getItemViewType( position ) == 2 )
            {
                final DetailsCardReferenceCell cell;

                if( convertView == null )
                {
                    cell = new DetailsCardReferenceCell( context );
                    ret = cell;
                }
                else
                {
                    cell = ( DetailsCardReferenceCell ) convertView;
                    ret = cell;
                }

                cell.bindItem( gridMode, items.get( position ) );
            }
            else
            {
                final FeedDetailItemView cell;

                if( convertView == null )
                {
                    cell = new FeedDetailItemView( context );
                    ret = cell;
                }
                else
                {
                    cell = ( FeedDetailItemView ) convertView;
                    ret = cell;
                }

                // This branch is only reached in list mode, so gridMode is false and the card gets
                // its full layout.
                cell.bindItem( gridMode, items.get( position ) );
            }
        }

        return ret;
    }

    public View getThumbnailView( final int idx, final View view, final String userId )
    {
        final GalleryThumbView galleryThumbView;

        if( view == null )
        {
            galleryThumbView = new GalleryThumbView( context );
        }
        else
        {
            galleryThumbView = ( GalleryThumbView ) view;
        }

        // Both fields are set before binding because bindItem reads them to decide whether the
        // like icon shows.
        galleryThumbView.userId = userId;
        galleryThumbView.showLikeIcon = canShowLikeIcon();

        // See if we've run out of thumbs to show
        final boolean show = idx < items.size();
        galleryThumbView.setVisibility( show ? View.VISIBLE : View.INVISIBLE );

        if( show )
        {
            // While scrolling, binding uses the cache only. The redraw when scrolling stops binds
            // again and fetches any missing images.
            galleryThumbView.bindItem( items.get( idx ), this.scrolling );
        }

        return galleryThumbView;
    }

    protected boolean canShowLikeIcon()
    {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled( final int position )
    {
        return !gridMode;
    }

    public int getColumnCount()
    {
        return 3;
    }

    /** Abstract hook methods */

    @Override
    protected void doRefresh( final boolean full, final Runnable callback )
    {
        // The task runs on the worker handler. Its callbacks post back to mainHandler before
        // finishing with callback.
        new RefreshFeedTask( this, callback, full ).execute( SomethingApplication.getWorkerHandler() );
    }

    @Override
    protected void doLoadMore( final Runnable callback )
    {
        new LoadMoreFeedTask( this, callback ).execute( SomethingApplication.getWorkerHandler() );
    }

    // OnScrollListener Hooks:
    //
    public void setScrolling( final boolean scroll )
    {
        this.scrolling = scroll;
    }

    @Override
    public void onScrollStateChanged( final AbsListView view, final int scrollState )
    {
        super.onScrollStateChanged( view, scrollState );

        // Below API 14 the scrolling flag is left unchanged and no redraw is forced.
        if( Build.VERSION.SDK_INT >= 14 )
        {
            if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING )
            {
                setScrolling( true );
            }
            else
            {
                setScrolling( false );
                notifyDataSetChanged(); // Force redraw of view
            }
        }
    }

    public boolean isGridMode()
    {
        return gridMode;
    }

    public static boolean defaultGridMode()
    {
        return true;
    }
}
