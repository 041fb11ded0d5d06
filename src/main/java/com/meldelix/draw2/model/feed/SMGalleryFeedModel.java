package com.meldelix.draw2.model.feed;

import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventDeleteItem;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed model for gallery.
 */
public class SMGalleryFeedModel extends SMFeedModel {

    /** Log tag. */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = SMGalleryFeedModel.class.getSimpleName();

    /** Page size for the feed. */
    protected final int FEED_PAGE_SIZE = 21;

    /**
     * Constructor.
     * @param feedId the feed id.
     */
    public SMGalleryFeedModel(String feedId) {
        // The "galleryfeed_" prefix is passed to the base model; the other feed models pass their
        // own prefix, so each model keeps a distinct value.
        super(feedId, "galleryfeed_");
    }

    /**
     * @return the base feed config.
     */
    @Override
    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        FeedServiceFeedConfig feedConfig = super.getBaseFeedConfiguration();
        // The name is set to an empty string here, while the other models set "public" or leave it
        // unset.
        feedConfig.setName("");
        feedConfig.setCollection("users");
        feedConfig.setMethod("socialfeeds");

        // Item type codes requested from the service; this is a wider set than the likes feed,
        // which asks for type 4 only.
        List<Integer> types = new ArrayList<Integer>();
        types.add(1);
        types.add(2);
        types.add(4);
        types.add(7);
        feedConfig.setTypes(types);

        // Depends on the current user's relationship data being available through the data manager
        // when the config is built.
        feedConfig.setHighAffinityUserIds(SomethingApplication.getDataManager()
                .getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId()).getAllUserIdsExceptCurrentUser());
        return feedConfig;
    }

    /**
     * @return the feed service range for next page.
     */
    @Override
    public FeedServiceRange rangeForNextPage() {
        // Pages by offset equal to the local item count, so this assumes the local store holds
        // exactly the items fetched so far, in server order.
        FeedServiceRange range = new FeedServiceRange();
        // offset - should be same as the number of items in local store.
        range.setOffset(this.size());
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
        String itemUri = event.getItemUri();
        // Matches on the item's own URI or on its reference URI, so deleting a referenced drawing
        // also removes the entry that wraps it.
        SMFeedItemVO itemFound = getCachedFeedItemByUriOrReferenceUri(itemUri);
        if (itemFound != null) {
            removeItem(itemFound);
        }
    }
}
