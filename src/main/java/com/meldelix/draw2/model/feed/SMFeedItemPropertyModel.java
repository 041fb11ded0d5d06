package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.ServerTimer;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelReadResponse;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelWithUserId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Username based persistant model that stores various properties associated with feeditems. The
 * feeditems are correlated by the uri.
 */
public class SMFeedItemPropertyModel extends SMBlobBackedCollectionModelWithUserId<SMFeedItemPropertyVO> {

    /**
     * Per-user collection of feed item properties keyed by feed uri, synced to a remote blob.
     */
    private static final String LOG_TAG = SMFeedItemPropertyModel.class.getSimpleName();

    private static final String BASE_TABLE_NAME = "feeditemproperty";

    // Purging starts once the collection reaches this size
    private static final int MAX_ITEMS = 200;

    // Comparison for sort items when purging
    private final Comparator<SMFeedItemPropertyVO> lastRequestedComparator = new Comparator<SMFeedItemPropertyVO>() {
        @Override
        public int compare(SMFeedItemPropertyVO lhs, SMFeedItemPropertyVO rhs) {
            // Orders items by lastRequested, oldest first, so the purge drops the least recently
            // requested ones.
            return lhs.getLastRequested() < rhs.getLastRequested() ? -1 : (lhs.getLastRequested() > rhs.getLastRequested() ? 1 : 0);
        }
    };

    /**
     * Create an instance of the feed item property model with the specified user id and read the
     * locally stored data.
     */
    public SMFeedItemPropertyModel(String userId) {
        super(userId, BASE_TABLE_NAME);

        itemType = SMFeedItemPropertyVO.class;

        readLocal();
        // Interval is in milliseconds: 60000 is one minute.
        setRemoteSyncInterval(60000); // sync once a minute.
    }

    /**
     * Returns the feeditem property with the key of the url passed in, or null if there is none.
     * If an item matches the key then its last requested timestamp will be updated.
     */
    public SMFeedItemPropertyVO propertyForFeedUri(String url) {
        SMFeedItemPropertyVO result = null;
        // Reading an existing property counts as a request and refreshes its timestamp, which
        // protects it from purging. A miss returns null without creating anything.
        if (containsItemByKey(url)) {
            result = itemByKey(url);
            result.setLastRequested(ServerTimer.getInstance().getServerTime());
        }

        return result;
    }

    /**
     * Create a new feed item property vo and add it to the collection.
     */
    public SMFeedItemPropertyVO addNewPropertyForFeedUri(String url) {

        // Purge runs before adding, so the collection drops from 200 to 100 and then grows to 101.
        purgeOlderItems();

        SMFeedItemPropertyVO result = SMFeedItemPropertyVO.newPropertyWithUri(url);
        addItem(result);

        return result;
    }

    @Override
    protected Class<? extends SMBlobBackedCollectionModelReadResponse> getBlobServiceReadResponseType() {
        return SMFeedItemPropertiesReadResponse.class;
    }

    /**
     * Once the collection has reached MAX_ITEMS, discard the 100 least recently requested items.
     */
    private void purgeOlderItems() {

        // Purge only once the collection size reaches MAX_ITEMS
        if (size() >= MAX_ITEMS) {
            synchronized (this) {
                // Get the oldest 100 and discard them
                List<SMFeedItemPropertyVO> sortedItems = new ArrayList<SMFeedItemPropertyVO>(itemEnumerator());
                Collections.sort(sortedItems, lastRequestedComparator);

                // Removes the first 100 in sorted order. This is safe because size is at least
                // MAX_ITEMS, which is 200.
                removeItems(sortedItems.subList(0, 100));
            }
        }
    }

    /**
     * Struct marked for streaming json parsing to convert to SMFeedItemPropertyVO
     */
    public class SMFeedItemPropertiesReadResponse extends SMBlobBackedCollectionModelReadResponse {
        /**
         * Filled by the streaming JSON parser from the blob service read.
         */
        public List<SMFeedItemPropertyVO> data;

        @Override
        public List<? extends PersistentVO> getItems() {
            return data;
        }
    }

    /**
     * Forwards compare-and-store results to the shared blob sync handling.
     */
    @Subscribe
    public void onBlobCompareAndStoreEvent(SMServiceEventBlobCompareAndStore event) {
        onBlobSyncEvent(event);
    }
}
