/*
 * Row view that binds one feed item and an action kind to the text cell's user, action and time
 * views. It listens to its own clicks to open the drawing's details.
 */
package com.meldelix.draw2.ui.feed;

import android.content.Context;
import android.view.View;

import com.meldelix.draw2.FeedTextCell;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * Feed row telling that someone liked or commented on one of the user's drawings; a tap opens the
 * drawing.
 */
public class ActionOnMyDrawingCell extends FeedTextCell implements View.OnClickListener {
    public enum ActionType { Liked, Commented }

    private SMFeedItemVO feedItem;

    public ActionOnMyDrawingCell(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void bind(SMFeedItemVO item, ActionType type) {
        feedItem = item;
        // Shows only the first sender; an item with an empty sender list throws here.
        showUser(item.getFromUserIds().get(0));
        actionView.setText(text(type == ActionType.Liked ? R.string.key_feed_liked_your_drawing : R.string.key_feed_commented_your_drawing));
        showTime(TimeAgoFormatter.formatTimeAgo(item.getTimestamp()));
    }

    @Override
    public void onClick(View v) {
        // Prefers the referenced item, the drawing acted on, and falls back to the feed item
        // itself when none is set.
        SMFeedItemVO drawing = feedItem.getReferenceItem() != null ? feedItem.getReferenceItem() : feedItem;
        DetailedDrawingActivity.launchDefault(getContext(), drawing, false);
    }
}
