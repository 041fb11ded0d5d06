/*
 * A footer view that inflates its layout into itself, keeps its five tappable children and sends
 * every tap through one onClick to a DetailsCardActionListener. It passes itself to that listener,
 * so the listener can read getLikeCount. setupMetaSummaryCell fills the view from a feed item, and
 * setLikeState can later change the heart and the count alone without rebinding the whole item.
 * Taps that arrive before setListener has been called are dropped.
 */
package com.meldelix.draw2.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.draw2.DetailsCardActionListener;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * Footer of a feed card: the like button and count, the comment count, and the share and more
 * buttons. Taps go to the listener.
 */
public class DetailsCardMetaSummaryCell extends LinearLayout implements View.OnClickListener {
    private final ImageButton likeButton;
    private final TextView likeCountText;
    private final TextView commentCountText;
    private final ImageButton shareButton;
    private final ImageButton moreButton;
    private DetailsCardActionListener listener;
    /**
     * Holds the number last passed to setLikeState, so it matches what likeCountText shows; it is
     * 0 until a state is set.
     */
    private int likeCount;

    public DetailsCardMetaSummaryCell(Context context) {
        this(context, null);
    }

    public DetailsCardMetaSummaryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view first, because the findViewById calls below
        // look the ids up among the children it adds.
        inflate(context, R.layout.details_card_meta_summary_cell, this);
        likeButton = (ImageButton) findViewById(R.id.meta_like_button);
        likeCountText = (TextView) findViewById(R.id.meta_like_count);
        commentCountText = (TextView) findViewById(R.id.meta_comment_count);
        shareButton = (ImageButton) findViewById(R.id.meta_share_button);
        moreButton = (ImageButton) findViewById(R.id.meta_more_button);
        likeButton.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public void setListener(DetailsCardActionListener listener) {
        this.listener = listener;
    }

    public void setMoreButtonRounded(boolean rounded) {
        // The rounded case uses the right-hand footer background; otherwise the left-hand one is
        // used.
        moreButton.setBackgroundResource(rounded ? R.drawable.cell_footer_right_bg : R.drawable.cell_footer_left_bg);
    }

    public void setupMetaSummaryCell(SMFeedItemVO item) {
        // This goes through setLikeState so that likeCount stays in step with the text on screen.
        setLikeState(item.isLikedByMe(), item.getTotalLikes());
        commentCountText.setText(Integer.toString(item.getTotalCommentCount()));
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeState(boolean liked, int count) {
        likeCount = count;
        likeButton.setImageResource(liked ? R.drawable.icon_pinkheart : R.drawable.icon_unlikeblueheart);
        likeCountText.setText(Integer.toString(count));
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Views are matched by identity against the stored children.
        if (v == likeButton) {
            listener.onLikeClicked(this);
        } else if (v == likeCountText) {
            listener.onLikesListClicked(this);
        } else if (v == commentCountText) {
            listener.openDetailsWithOption(this);
        } else if (v == shareButton) {
            listener.onShareClicked(this);
        } else {
            // Of the registered views, only moreButton reaches this branch, so tapping it opens
            // the details.
            listener.openDetails(this);
        }
    }
}
