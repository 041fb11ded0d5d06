/*
 * Feed row that shows either a promo, with an asynchronously loaded picture, title, subtitle and
 * age, or a sponsored feed link, with a default picture and localized, highlighted text. Each bind
 * replaces the row's click listener: promos open their click URL, feed links go through the
 * router. Picture loads report back through BitmapCallback, and the picture tag holds the URL of
 * the current request so loads meant for an earlier bind are dropped.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.promos.SMPromoVO;

import java.util.HashMap;
import java.util.Map;

public class PromoLinkCell extends RelativeLayout implements BitmapCallback
{
    /**
     * Package-private so PromoImageRunnable can set the bitmap.
     */
    ImageView pictureView;
    private TextView titleView, subtitleView, timeView;

    public PromoLinkCell(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.promo_link_cell, this);

        UiUtils.setBackgroundCompat(this, getContext().getResources().getDrawable(R.drawable.cell_solo_84_bg));

        pictureView = (ImageView) findViewById(R.id.promo_picture);

        titleView = (TextView) findViewById(R.id.action_title);
        subtitleView = (TextView) findViewById(R.id.action_subtitle);
        timeView = (TextView) findViewById(R.id.action_time);
    }

    public void setPromo(SMPromoVO promo)
    {
        // The cell itself is the callback; the tag set next is the key that onBitmapLoaded
        // compares.
        Drawable bitmap = SomethingApplication.getBitmapManager().getDrawableAsync(promo.getAssetUrl(), this, R.drawable.gallery_placeholder_pic, "misc");
        pictureView.setTag(promo.getAssetUrl());
        pictureView.setImageDrawable(bitmap);

        titleView.setText(promo.getTitle());
        titleView.setVisibility(View.VISIBLE);

        subtitleView.setText(promo.getSubtitle());
        subtitleView.setVisibility(View.VISIBLE);

        // A timestamp of zero or less means no time is known, so the age is hidden rather than
        // shown.
        if (promo.getTimestamp() > 0)
        {
            timeView.setText(TimeAgoFormatter.formatTimeAgo(promo.getTimestamp()));
            timeView.setVisibility(View.VISIBLE);
        }
        else
        {
            timeView.setVisibility(View.GONE);
        }

        // A new listener replaces the one from any earlier bind.
        setOnClickListener(new PromoLinkClickListener(this, promo));
    }

    /**
     * Binds a feed link. It always uses the default picture and clears the tag, so a late promo
     * image callback is ignored.
     */
    public void setFeedLink(SMFeedItemVO feedItem)
    {
        pictureView.setTag(null);
        pictureView.setImageResource(R.drawable.dummy_default_profile_0);
        final String key_package_feed = getContext().getResources().getString(R.string.package_feed);

        // For a meta body of "X", the emphasis is looked up as "X_EMPHASIS" in the feed package
        // and then fills the "emphasis" token of the string stored under "X".
        String emphasis = feedItem.getMetaBody() + "_EMPHASIS";
        String emphasizedString = LanguageManager.getInstance().getLocalizedString(key_package_feed, emphasis);

        Map<String, Object> tokens = new HashMap<String, Object>();    // Create tokens for replacement in the string
        tokens.put("emphasis", emphasizedString);

        String sponsorTap = LanguageManager.getInstance().getFormattedString(key_package_feed, feedItem.getMetaBody(), tokens);
        SpannableStringBuilder finalText = UiUtils.createHighlightedText(getContext(), emphasizedString, sponsorTap);

        // The title is hidden and the whole message goes in the subtitle.
        titleView.setVisibility(View.GONE);
        subtitleView.setText(finalText);

        if (feedItem.getTimestamp() > 0)
        {
            timeView.setText(TimeAgoFormatter.formatTimeAgo(feedItem.getTimestamp()));
            timeView.setVisibility(View.VISIBLE);
        }
        else
        {
            timeView.setVisibility(View.GONE);
        }

        setOnClickListener(new FeedLinkClickListener(this, feedItem));
    }

    //BitmapCallback.
    @Override
    public void onBitmapLoaded(Bitmap bitmap, final String key)
    {
        final Bitmap finalBitmap = bitmap;
        // The callback can arrive after the cell was rebound, so it applies only when the key
        // still matches the tag. A null tag never matches.
        if (pictureView != null && pictureView.getTag() != null && pictureView.getTag().equals(key))
        {
            // Posting to the main looper keeps the view change on the UI thread, whatever thread
            // delivers the callback.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new PromoImageRunnable(this, finalBitmap);
            mainHandler.post(myRunnable);
        }
    }

    //BitmapCallback.
    @Override
    public void onBitmapFailed(String key) {}

    //BitmapCallback.
    @Override
    public boolean wantsThumbnail()
    {
        // Returns false, so no thumbnail is asked for.
        return false;
    }
}
