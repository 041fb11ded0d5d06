package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.FeedItemRequest;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.event.service.SMServiceEventDeleteItem;
import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feed model for a user's profile gallery.
 */
public class SMProfileGalleryFeedModel extends SMFeedModel {

    /** Log tag. */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = SMProfileGalleryFeedModel.class.getSimpleName();

    /** Page size for the feed. */
    protected final int FEED_PAGE_SIZE = 21;

    /**
     * Constructor.
     * @param feedId the feed id.
     */
    public SMProfileGalleryFeedModel(String feedId) {
        // The "profilegalleryfeed_" prefix keeps this model's value separate from the main gallery
        // feed.
        super(feedId, "profilegalleryfeed_");
    }

    /**
     * @return the base feed config.
     */
    @Override
    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        // Uses the same type codes as the gallery feed, in a different order, but reads the public
        // feed sorted by timestamp.
        FeedServiceFeedConfig feedConfig = new FeedServiceFeedConfig();
        feedConfig.setMethod("feeds");
        feedConfig.setCollection("users");
        feedConfig.setName("public");
        List<Integer> types = new ArrayList<Integer>();
        types.add(2);
        types.add(1);
        types.add(7);
        types.add(4);
        feedConfig.setTypes(types);
        feedConfig.setSort("timestamp");
        return feedConfig;
    }

    /**
     * @return the feed service range for next page.
     */
    @Override
    public FeedServiceRange rangeForNextPage() {
        // Timestamp paging: the next page starts below the oldest cached item. When nothing is
        // cached, the offset is 0.
        SMFeedItemVO lastFeedItem = null;
        FeedServiceRange range = new FeedServiceRange();

        // get the oldest feed item.
        for (SMFeedItemVO vo : itemEnumerator()) {
            if ((lastFeedItem == null) || (lastFeedItem.getTimestampAsDate().compareTo(vo.getTimestampAsDate()) > 0)) {
                lastFeedItem = vo;
            }
        }
        if (lastFeedItem != null) {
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

    @Subscribe
    @Override
    public void feedItemRemoved(SMServiceEventDeleteItem event) {
        // Same removal rule as the gallery feed: the item is matched by its URI or by its
        // reference URI.
        String itemUri = event.getItemUri();
        SMFeedItemVO itemFound = getCachedFeedItemByUriOrReferenceUri(itemUri);
        if (itemFound != null) {
            removeItem(itemFound);
        }
    }
    
    /**
     * Adds a locally created item to the front of the feed before the server returns it.
     */
    @Subscribe
    public void onFakeFeedItemCreated(FeedItemRequest fakeFeedItem) {
        SMFeedItemVO feedItemVO = fakeFeedItem.getFeedItem();
        
        // Skips items that are already cached, so repeated events do not add duplicates.
        if(getCachedFeedItem(feedItemVO.getUri()) == null) {
            // Only items owned by this profile's user are added, and the comparison ignores case.
            if(userId.equalsIgnoreCase(feedItemVO.getUserId())) {
                // A copy of the item is stored rather than the event's own object.
                addAndPersistItemsToFront(Arrays.asList(new SMFeedItemVO(fakeFeedItem.getFeedItem())));
                SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();
            }
        }
    }
}
