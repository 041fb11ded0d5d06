/*
 * Immutable wrapper around one feed item, set once at construction and read back through
 * getFeedItem.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * A local feed item (a drawing just shared) to show in the feeds before the server has it.
 */
public class FeedItemRequest {

    private final SMFeedItemVO feedItem;

    public FeedItemRequest(SMFeedItemVO feedItem) {
        this.feedItem = feedItem;
    }

    public SMFeedItemVO getFeedItem() {
        return feedItem;
    }
}
