/*
 * A square grid cell that shows one feed item's thumbnail and an optional like icon. bindItem tags
 * the image with the item's sized image URL. It then takes the drawable from the bitmap manager's
 * cache, or requests it with this view as the callback, showing a placeholder on a miss.
 * onBitmapLoaded posts a ThumbBitmapRunnable to the main thread, which applies the bitmap only
 * while the tag still holds that URL, so a recycled cell ignores an older request. imageLoaded
 * records whether the real image is shown.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.feed.FeedItemImageView;

public class GalleryThumbView
    extends FrameLayout
    implements BitmapCallback
{
    protected SMFeedItemVO item;

    public boolean showLikeIcon;
    protected ImageView likeIcon;

    protected FeedItemImageView image;

    /**
     * Boxed flag. bindItem sets it to false whenever the item changes, including the first bind,
     * before reading it.
     */
    protected Boolean imageLoaded;

    protected View.OnClickListener clickListener = new ThumbDefaultClickListener( this );

    public GalleryThumbView( final Context context )
    {
        super( context );

        initViews();
    }

    protected void initViews()
    {
        inflate( SomethingApplication.getAppContext(), R.layout.gallery_thumbnail_view, this );

        setBackgroundResource( R.drawable.dummy_gallery_picture_unit_9p );

        likeIcon = ( ImageView ) this.findViewById( R.id.thumb_like_icon );
        image = ( FeedItemImageView ) this.findViewById( R.id.feed_item_image );
        image.setSquare( true );
    }

    public void bindItem( final SMFeedItemVO newItem, final boolean scroll )
    {
        // Only a different item instance forces a new lookup; rebinding the same instance keeps an
        // image that is already loaded.
        if( item != newItem )
        {
            imageLoaded = false;
        }

        if( newItem != null )
        {
            image.setOnClickListener( new ThumbClickListener( this, newItem ) );

            item = newItem;

            Drawable result = null;
            boolean placeholderFound = false;

            if( !imageLoaded )
            {
                // Tagging before the lookup lets ThumbBitmapRunnable tell whether a late callback
                // still belongs to this bind.
                image.setTag( newItem.getImageUrlWithSizeParams() );

                // While scrolling only the cache is read; otherwise a miss starts a fetch.
                if( scroll )
                {
                    result = SomethingApplication.getBitmapManager().getDrawableNoFetch( newItem.getImageUrlWithSizeParams(), 0, "feed" );
                }
                else
                {
                    result = SomethingApplication.getBitmapManager().getDrawableAsync( newItem.getImageUrlWithSizeParams(), this, 0, "feed" );
                }

                // Default to a generic placeholder illustration if we have none to show
                placeholderFound = ( result == null );

                if( placeholderFound )
                {
                    // Type 1000 items get the profile placeholder, and all other items get the
                    // gallery placeholder.
                    if( item.getType() == 1000 )
                    {
                        result = getResources().getDrawable( R.drawable.dummy_default_profile_0 );
                    }
                    else
                    {
                        result = getResources().getDrawable( R.drawable.gallery_placeholder_pic );
                    }
                }
            }

            // Set the illustration only after checking the cache
            if( placeholderFound || !imageLoaded )
            {
                // A placeholder leaves imageLoaded false, so the next bind of this item, such as
                // the redraw when scrolling stops, looks it up again. A real drawable marks it
                // loaded.
                imageLoaded = !placeholderFound;
                image.setImageDrawable( result );
            }

            // This replaces the ThumbClickListener set earlier in this bind, so clicks go to the
            // default listener, which reads the current item.
            image.setOnClickListener( clickListener );

            likeIcon.setVisibility( ( !showLikeIcon || !isLiked( newItem ) ) ? GONE : VISIBLE );
        }
    }

    protected boolean isLiked( final SMFeedItemVO item )
    {
        boolean liked = false;

        if( this.item != null && item != null )
        {
            // When this view's userId is the signed-in user's id, an item counts as liked if this
            // user liked it, or if it is type 4 with this user as first sender. Otherwise only the
            // type 4 test applies.
            if( userId.equals( AppCredentials.SHARED_INSTANCE.getUserId() ) )
            {
                liked = item.isLikedByMe()
                        || ( this.item.getType() == 4 && ( this.item.getFromUserIds().get( 0 ).equals( userId ) ) );
            }
            else
            {
                if( this.item != null )
                {
                    liked = ( this.item.getType() == 4 && ( this.item.getFromUserIds().get( 0 ).equals( userId ) ) );
                }
                else
                {
                    ErrorReporter.report( new Exception( "GalleryThumbView::isLiked -> " + ( this.userId == null ? "no userId"
                                                                                                                  : this.userId ) ) );
                }
            }
        }
        else
        {
            ErrorReporter.report( new Exception( "GalleryThumbView::isLiked -> "
                                                 + ( this.userId == null ? "no userId"
                                                                        : this.userId ) ) );
        }

        return liked;
    }

    @Override
    public void setOnClickListener( final OnClickListener l )
    {
        image.setOnClickListener( l );
    }

    @Override
    protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
    {
        // The width spec is used for both dimensions, so the cell is square.
        super.onMeasure( widthMeasureSpec, widthMeasureSpec );
    }

    @Override
    public boolean wantsThumbnail()
    {
        return ( item == null ) || ( item.getType() != 1000 );
    }

    /**
     * <p>
     * Called to track a click, by default a drawing click, subclasses can override for more specialized cases
     * </p>
     */
    public void trackClick( final SMFeedItemVO item )
    {
        AnalyticsTracker.getInstance().logFlowSimple( "drawing", item.getMetaWord(), "clicked", item.getUri() );
    }

    public String userId;

    public void setUserId( final String userId )
    {
        this.userId = userId;
    }

    final Animation fadeIn = AnimationUtils.loadAnimation( getContext(), R.anim.fadein );

    @Override
    public void onBitmapLoaded( final Bitmap bitmap, final String uri )
    {
        // The callback may come from another thread, so the update is posted to the main looper.
        new Handler( Looper.getMainLooper() ).post( new ThumbBitmapRunnable( this, uri, bitmap ) );
    }

    @Override
    public void onBitmapFailed( final String uri )
    {
    }
}
