/*
 * Feed model for a user's drawings gallery. It points the base feed request at the drawings feed
 * of the users collection and pages 21 items at a time, using a timestamp cursor for older pages
 * and offset 0 for updates. It also raises the total count when a locally created item owned by
 * this user appears.
 */
package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.FeedItemRequest;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

public class SMDrawingsGalleryFeedModel extends SMFeedModel
{
    private static final String LOG_TAG = SMDrawingsGalleryFeedModel.class.getSimpleName();
    protected final int  FEED_PAGE_SIZE = 21;

    public SMDrawingsGalleryFeedModel(String userId)
    {
        super(userId, "drawingsgalleryfeed_");
    }

    @Override
    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        FeedServiceFeedConfig config = super.getBaseFeedConfiguration();

        config.setMethod("feeds");
        config.setCollection("users");
        config.setName("drawings");

        return config;
    }

    @Override
    public FeedServiceRange rangeForNextPage() {
        // Scans every cached item for the earliest timestamp and asks for items older than it;
        // with nothing cached it falls back to the first page at offset 0.
        FeedServiceRange range = new FeedServiceRange();

        SMFeedItemVO oldestEntry = null;
        for (SMFeedItemVO feedItem : itemEnumerator()) {
            if (oldestEntry == null ||
                    oldestEntry.getTimestampAsDate().compareTo(feedItem.getTimestampAsDate()) > 0) {
                oldestEntry = feedItem;
            }
        }

        if (oldestEntry != null) {
            range.setOlderThan(oldestEntry.getTimestampAsString());
        } else {
            range.setOffset(0);
        }

        range.setLimit(FEED_PAGE_SIZE);

        return range;
    }

    @Override
    public FeedServiceRange rangeForUpdate() {
        FeedServiceRange range = new FeedServiceRange();

        range.setOffset(0);
        range.setLimit(FEED_PAGE_SIZE);

        return range;
    }

    @Subscribe
    public void onFakeFeedItemCreated(FeedItemRequest feedItemRequest) {
        SMFeedItemVO feedItem = feedItemRequest.getFeedItem();
        SMFeedItemVO existingFeedItem = getCachedFeedItem(feedItem.getUri());

        // Counts only items not yet cached whose owner matches this model's user, compared
        // ignoring case, so an item already present is not counted twice.
        if(existingFeedItem == null && userId.equalsIgnoreCase(feedItem.getUserId())) {
            setTotalItemCount(getTotalItemCount()+1);
        }
    }
}
