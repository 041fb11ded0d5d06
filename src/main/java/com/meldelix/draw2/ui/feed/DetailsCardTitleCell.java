/*
 * A header view that fills a picture, a name and a relative time, either from a feed item's author
 * or from a promo. For a user, the name comes from the user cache and the picture comes from the
 * bitmap manager, which receives an ImageViewTarget wrapping userImage. The promo setup hides the
 * picture, and setupTitleCell shows it again, so a reused cell can switch between the two kinds.
 */
package com.meldelix.draw2.ui.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.draw2.ImageViewTarget;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.promos.SMPromoVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.SMUserNameTextView;

/**
 * Header of a feed card: who made the item (picture and name) and how long ago; for a promo, its
 * title.
 */
public class DetailsCardTitleCell extends LinearLayout {
    private final ImageView userImage;
    private final SMUserNameTextView userName;
    private final TextView timeText;

    public DetailsCardTitleCell(Context context) {
        this(context, null);
    }

    public DetailsCardTitleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.details_card_title_cell, this);
        userImage = (ImageView) findViewById(R.id.title_cell_user_image);
        userName = (SMUserNameTextView) findViewById(R.id.title_cell_user_name);
        timeText = (TextView) findViewById(R.id.title_cell_time);
    }

    /**
     * With usePlaceholder the user's picture is taken only from the cache, never fetched.
     */
    public void setupTitleCell(SMFeedItemVO item, boolean usePlaceholder) {
        // The user comes from the cache only, and whatever getCachedUser returns for this id is
        // handed straight to the name view.
        SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(item.getUserId());
        userName.setUserVO(user);
        // The returned drawable is shown at once; R.drawable.dummy_default_profile_0 is the
        // fallback resource, and the target gives the manager a handle on userImage.
        Drawable picture = SomethingApplication.getBitmapManager().getDrawableOrCached(item.getUserId(), new ImageViewTarget(userImage), R.drawable.dummy_default_profile_0, usePlaceholder);
        userImage.setImageDrawable(picture);
        // This restores the picture that setupTitleCellForPromo may have hidden on a reused cell.
        userImage.setVisibility(View.VISIBLE);
        timeText.setText(TimeAgoFormatter.formatTimeAgo(item.getTimestamp()));
    }

    /**
     * Shows the artist of the item a repost refers to; with layOutOnNextLoop the cell is laid out
     * again once the current pass is done.
     */
    public void setupTitleCellAsReference(SMFeedItemVO referenceItem, boolean layOutOnNextLoop) {
        // Passing false means the picture is not limited to the cache here.
        setupTitleCell(referenceItem, false);
        if (layOutOnNextLoop) {
            forceLayout();
        }
    }

    public void setupTitleCellForPromo(SMPromoVO promo) {
        userImage.setVisibility(View.GONE);
        // The promo title goes into the user-name view in place of a user.
        userName.setText(promo.getTitle());
        timeText.setText(TimeAgoFormatter.formatTimeAgo(promo.getTimestamp()));
    }
}
