package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed model for likes.
 */
public class SMLikesFeedModel extends SMFeedModel {

    /** Page size for the feed. */
    protected final int FEED_PAGE_SIZE = 21;

    /**
     * constructor.
     * @param feedId the feed id.
     */
    public SMLikesFeedModel(String feedId) {
        super(feedId, "likesfeed_");
    }

    @Override
    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        // A new config is built here instead of starting from the base configuration. The request
        // covers public feeds of type 4, sorted by timestamp.
        FeedServiceFeedConfig feedConfig = new FeedServiceFeedConfig();
        feedConfig.setMethod("feeds");
        feedConfig.setCollection("users");
        feedConfig.setName("public");
        List<Integer> types = new ArrayList<Integer>();
        types.add(4);
        feedConfig.setTypes(types);
        feedConfig.setSort("timestamp");
        return feedConfig;
    }

    /**
     * Pages by timestamp rather than by offset, so items added at the front do not shift the next
     * page.
     */
    @Override
    public FeedServiceRange rangeForNextPage() {
        SMFeedItemVO lastFeedItem = null;
        FeedServiceRange range = new FeedServiceRange();

        // get the oldest feed item.
        for (SMFeedItemVO vo : itemEnumerator()) {
            // Keeps the item with the earliest date; when two dates are equal, the first one found
            // is kept.
            if ((lastFeedItem == null) || (lastFeedItem.getTimestampAsDate().compareTo(vo.getTimestampAsDate()) > 0)) {
                lastFeedItem = vo;
            }
        }
        if (lastFeedItem != null) {
            // Items strictly older than the oldest local item are requested, so items that share
            // its timestamp may be skipped.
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
