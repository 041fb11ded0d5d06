/*
 * On a tap of a feed link row, logs a "promoted_link" view with the item's track key, then sends
 * the app router to the item's meta URL.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

class FeedLinkClickListener implements View.OnClickListener {
    final PromoLinkCell cell;
    final SMFeedItemVO feedItem;
    
    FeedLinkClickListener(PromoLinkCell owner, SMFeedItemVO feedItem) {
        cell = owner;
        this.feedItem = feedItem;
    }
    
    @Override public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("promoted_link", feedItem.getTrackKey(),
                "viewed", "");
        Router.getInstance().navigate(cell.getContext(), feedItem.getMetaUrl());
    }
}
