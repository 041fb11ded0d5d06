/*
 * A FeedTextCell that shows a reshare: the first sender's name and picture, a localized action
 * line and a time-ago label. A tap opens the detailed drawing view.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;

/**
 * Feed row telling that someone reshared a drawing; a tap opens the drawing.
 */
public class FeedReshareCell extends FeedTextCell implements View.OnClickListener {
    private SMFeedItemVO feedItem;

    public FeedReshareCell(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void bindFeedItem(SMFeedItemVO item, boolean flinging) {
        feedItem = item;
        // Only the first sender is shown, and an empty sender list makes get(0) throw.
        showUser(item.getFromUserIds().get(0));
        actionView.setText(text(R.string.key_feed_reshared_drawing));
        showTime(TimeAgoFormatter.formatTimeAgo(item.getTimestamp()));
    }

    @Override
    public void onClick(View v) {
        // bindFeedItem has to run before a tap. The referenced drawing is opened when it is set;
        // otherwise the reshare item itself is opened.
        SMFeedItemVO drawing = feedItem.getReferenceItem() != null ? feedItem.getReferenceItem() : feedItem;
        DetailedDrawingActivity.launchDefault(getContext(), drawing, false);
    }
}
