package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

/**
 * Feed model for tag gallery.
 */
public class SMTagGalleryFeedModel extends SMFeedModel {

    /** Page size for the feed. */
    protected final int FEED_PAGE_SIZE = 21;

    /**
     * Constructor.
     * @param feedId the feed id.
     */
    public SMTagGalleryFeedModel(String feedId) {
        // Uses the "taggalleryfeed_" prefix. The config extends the base configuration with the
        // tags collection.
        super(feedId, "taggalleryfeed_");
    }

    /**
     * Returns the base feed config.
     */
    @Override
    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        // Starts from the base configuration so the base settings are kept, then sets the name,
        // collection and method for the public tags feed.
        FeedServiceFeedConfig feedConfig = super.getBaseFeedConfiguration();
        feedConfig.setName("public");
        feedConfig.setCollection("tags");
        feedConfig.setMethod("feeds");
        return feedConfig;
    }

    /**
     * @return the feed service range for next page.
     */
    @Override
    public FeedServiceRange rangeForNextPage() {
        SMFeedItemVO lastFeedItem = null;
        FeedServiceRange range = new FeedServiceRange();

        // get the oldest feed item.
        for (SMFeedItemVO vo : itemEnumerator()) {
            // Finds the oldest cached item by date, which sets where the next page begins.
            if ((lastFeedItem == null) || (lastFeedItem.getTimestampAsDate().compareTo(vo.getTimestampAsDate()) > 0)) {
                lastFeedItem = vo;
            }
        }
        if (lastFeedItem != null) {
            // Requests items older than the oldest cached one. An empty cache falls back to offset
            // 0 below.
            range.setOlderThan(lastFeedItem.getTimestampAsString());
        // there isn't a last item - so just start the feed from offset 0.
        } else {
            range.setOffset(0);
        }
        // page size.
        range.setLimit(FEED_PAGE_SIZE);
        return range;
    }

    /**
     * @return the feed service range for fresh pull.
     */
    @Override
    public FeedServiceRange rangeForUpdate() {
        FeedServiceRange range = new FeedServiceRange();
        // offset - start from 0 for freshest items.
        range.setOffset(0);
        // limit - up to page size.
        range.setLimit(FEED_PAGE_SIZE);
        return range;
    }
}
