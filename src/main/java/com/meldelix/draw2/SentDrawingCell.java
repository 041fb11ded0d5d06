/*
 * Feed row saying that another user sent the viewer a drawing: it shows the sender's cached name,
 * a localized message, the item's age and the sender's picture, and a tap opens the drawing. The
 * sender id of the last bind is kept in the cell and set as the picture tag. A finished picture
 * load is checked on the main thread and applied only if the key is the current sender's image URL
 * and the tag still holds that sender's id.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMUserVO;

public class SentDrawingCell extends RelativeLayout implements BitmapCallback
{
    ImageView pictureView;
    private TextView titleView;
    private TextView actionView;
    private TextView timeView;
    private View ribbonContainer;
    /**
     * Package-private so SentDrawingImageRunnable can compare it with the picture tag.
     */
    String fromUserId;

    public SentDrawingCell(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.sent_you_a_drawing_cell, this);

        titleView = (TextView) findViewById(R.id.title_text);
        actionView = (TextView) findViewById(R.id.game_action_text);
        timeView = (TextView) findViewById(R.id.game_time_text);
        pictureView = (ImageView) findViewById(R.id.game_player_imageview);
        ribbonContainer = findViewById(R.id.ribbon_container);
    }

    public void setFeedItem(SMFeedItemVO feedItem)
    {
        // Binds with the tablet flag false.
        bindFeedItem(feedItem, false);
    }

    public void bindFeedItem(SMFeedItemVO feedItem, boolean wasTablet)
    {
        // Only the first sender is used, so the list needs at least one entry. A null id skips the
        // rest, leaving views from an earlier bind while image callbacks find no user and are
        // ignored.
        this.fromUserId = feedItem.getFromUserIds().get(0);

        if (fromUserId != null)
        {
            setOnClickListener(new SentDrawingClickListener(this, feedItem));
            
            // The name comes only from the user cache; an uncached sender leaves the title text as
            // it was.
            SMUserVO u = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(this.fromUserId);
            if (u != null)
            {
                titleView.setText(u.getDisplayName());
            }

            ribbonContainer.setBackgroundResource(R.drawable.dummy_ribbon_green_sm);

            String sentMessage = LanguageManager.getInstance().getStringById(R.string.package_feed,
                    R.string.key_feed_send_you_a_drawing);
            actionView.setText(sentMessage);

            if (feedItem.getTimestamp() > 0)
            {
                timeView.setText(TimeAgoFormatter.formatTimeAgo(feedItem.getTimestamp()));
                timeView.setVisibility(View.VISIBLE);
            }
            else
            {
                timeView.setVisibility(View.GONE);
            }

            ribbonContainer.setVisibility(View.VISIBLE);

            pictureView.setTag(this.fromUserId);
            // The picture is keyed by user id with the tablet flag passed through; the returned
            // drawable stays until a load callback replaces it.
            Drawable bitmap = SomethingApplication.getBitmapManager().getDrawableOrCached(this.fromUserId, this, R.drawable.dummy_default_profile_0, wasTablet);
            pictureView.setImageDrawable(bitmap);
        }
    }

    //BitmapCallback.
    @Override
    public void onBitmapLoaded(Bitmap bitmap, final String key)
    {
        final Bitmap finalBitmap = bitmap;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable myRunnable = new SentDrawingImageRunnable(this, finalBitmap);
        // fromUserId is read when this runnable runs, not when the callback arrived, so a rebind
        // in between is taken into account.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The key is the image URL; only the current sender's image is applied.
                SMUserVO u = fromUserId != null ? SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(fromUserId) : null;
                if (u != null && key != null && key.equals(u.getDisplayImageUrl()))
                {
                    myRunnable.run();
                }
            }
        });
    }

    //BitmapCallback.
    @Override
    public void onBitmapFailed(String key)
    {
    }

    //BitmapCallback.
    @Override
    public boolean wantsThumbnail()
    {
        return false;
    }
}
