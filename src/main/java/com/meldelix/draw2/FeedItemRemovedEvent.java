/*
 * Event naming who removed a feed item and which item it was; the item is readable from the public
 * field or from getFeedItem.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * A feed item was removed from the local feeds.
 */
public class FeedItemRemovedEvent {

    public final Object source;
    public final SMFeedItemVO feedItem;

    public FeedItemRemovedEvent(Object source, SMFeedItemVO feedItem) {
        this.source = source;
        this.feedItem = feedItem;
    }

    public SMFeedItemVO getFeedItem() {
        return feedItem;
    }
}
