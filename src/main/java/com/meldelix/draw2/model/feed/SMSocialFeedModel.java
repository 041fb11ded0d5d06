package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

/**
 * Feed model for social feed.
 * This class implements the paging algorithms.
 */
public class SMSocialFeedModel extends SMFeedModel {
    
    /** Page size for the feed. */
    protected final int FEED_PAGE_SIZE = 21;
    
    /**
     * Constructor.
     * @param feedId the feed id.
     */
    public SMSocialFeedModel(String feedId) {
        // Uses the "socialfeed_" prefix. The high-affinity user list is read each time the config
        // is built.
        super(feedId, "socialfeed_");
    }
    
    /**
     * Get the base feed config.
     */
    @Override
    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        FeedServiceFeedConfig feedConfig = new FeedServiceFeedConfig();
        feedConfig.setMethod("socialfeeds");
        feedConfig.setCollection("users");
        // Builds the list from the current user's relationships, excluding the current user.
        feedConfig.setHighAffinityUserIds(SomethingApplication.getDataManager()
                .getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId()).getAllUserIdsExceptCurrentUser());
        return feedConfig;
    }

    /**
     * Get the feed service range for next page.
     */
    @Override
    public FeedServiceRange rangeForNextPage() {
        // Offset paging: the next page starts at the local item count. For example, 21 cached
        // items gives offset 21 and limit 21.
        FeedServiceRange range = new FeedServiceRange();
        // offset - should be same as the number of items in local store.
        range.setOffset(this.size());
        // page size.
        range.setLimit(FEED_PAGE_SIZE);
        return range;
    }
    
    /**
     * Get the feed service range for fresh pull.
     */
    @Override
    public FeedServiceRange rangeForUpdate() {
        // A refresh always fetches the newest 21 items from offset 0.
        FeedServiceRange range = new FeedServiceRange();
        // offset - start from 0 for freshest items.
        range.setOffset(0);
        // limit - up to page size.
        range.setLimit(FEED_PAGE_SIZE);
        return range;
    }
}
