package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.FeedService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Local-only cache of feed item details, keyed by uri. It registers itself with
 * SMFeedCacheRegistry on construction so registry-wide lookups and writes reach it, and
 * unregisters in purgeAction.
 */
public class SMFeedDetailsModel extends PersistentModel<SMFeedItemVO> implements SMFeedCache {

    final SMUserCacheModel userCache = SomethingApplication.getDataManager().getUserCacheModel();
    final FeedService feedService = SomethingApplication.getSessionTracker().getFeedService();

    public SMFeedDetailsModel() {
        super("feeddetails_");
        itemType = SMFeedItemVO.class;
        // Caps how many items are kept when syncing, so the detail cache stays bounded.
        maxItemsSynced = 30;
        SMFeedCacheRegistry.getInstance().registerFeedModel(this);
        // Loads previously saved items so cloneAndAddItem can return an existing copy instead of
        // making a duplicate.
        syncLocal();
    }

    /**
     * Returns the cached version of the feed item. If the feed item doesn't exist yet, a copy of the passed item
     * is created, added to the cache and synced locally.
     */

    public SMFeedItemVO cloneAndAddItem(SMFeedItemVO feedItem) {

        // No existing feed item.
        SMFeedItemVO clonedItem = getCachedFeedItem(feedItem.getUri());
        // Only a missing uri creates a copy; an existing cached item is returned as is, so callers
        // for the same uri share one instance.
        if (clonedItem == null) {
            clonedItem = new SMFeedItemVO(feedItem);
            addItem(clonedItem);
            this.syncLocal();
        }

        return clonedItem;
    }

    /**
     * Retrieve the details of the feed.
     */
    public void getFeedItemDetails(final SMFeedItemVO feedItem, final GetFeedItemDetailsCallback getFeedItemDetailsCallback) {

        // The callback receives this cached copy, not the caller's object, so the result reflects
        // what the cache holds.
        final SMFeedItemVO clonedItem = cloneAndAddItem(feedItem);

        // get the feed to make sure it's up to date.
        String uri = feedItem.shouldUseReferenceItem() ? feedItem.getReferenceItem().getUri() : feedItem.getUri();
        // Two requests run in sequence: counts first, then likes and comments inside the first
        // success handler. A failure of this first request calls the detail callback with null.
        feedService.getFeedItem(uri, new APIClientResponseHandler<FeedService.FeedItemResponse>(FeedService.FeedItemResponse.class) {

            @Override
            public void onSuccess(FeedService.FeedItemResponse response, Map<String, String> requestParams) {
                super.onSuccess(response, requestParams);

                // This is the underlying item represented by the cracked URI or reference URI.
                Set<SMFeedItemVO> matches = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(
                        feedItem.shouldUseReferenceItem() ? feedItem.getReferenceItem().getUri() : feedItem.getUri());

                // update the number of likes for the stamp / profile as well as the underlying real item.
                feedItem.setNumLikes(response.numLikes);
                // The caller's own object is updated too, because it may not be the cached
                // instance.
                feedItem.setNumComments(response.numComments);
                feedItem.setIsPrivate(response.isPrivate);

                // If we have a reference item, make sure the feed's version of the reference item contains all of the information.
                if (feedItem.shouldUseReferenceItem()) {
                    // The reference item is updated separately, because a stamp or profile item
                    // shows the referenced item's counts.
                    feedItem.getReferenceItem().setNumLikes(response.numLikes);
                    feedItem.getReferenceItem().setNumComments(response.numComments);
                    feedItem.getReferenceItem().setIsPrivate(response.isPrivate);
                    // mark us as dirty so that the serializer knows that we need to re-serialize and save.
                    feedItem.markDirty();
                }

                // Every registered cache holding this uri or reference uri gets the same counts so
                // all views agree. Registry lookups may contain nulls, hence the check.
                for (SMFeedItemVO match : matches) {
                    if (match != null) {
                        match.setNumLikes(response.numLikes);
                        match.setNumComments(response.numComments);
                        match.setIsPrivate(response.isPrivate);
                        if (match.shouldUseReferenceItem()) {
                            match.getReferenceItem().setNumLikes(response.numLikes);
                            match.getReferenceItem().setNumComments(response.numComments);
                            match.getReferenceItem().setIsPrivate(response.isPrivate);
                            match.markDirty();
                        }
                    }
                }

                // Get the details from the server.
                feedService.getFeedDetails(feedItem.getUri(), new APIClientResponseHandler<FeedService.FeedDetailsResponse>(FeedService.FeedDetailsResponse.class) {
                    @Override
                    public void onSuccess(FeedService.FeedDetailsResponse response, Map<String, String> requestParams) {

                        // Find the cached items for the feed item's uri
                        Collection<SMFeedItemVO> matches = SMFeedCacheRegistry.getInstance().getCachedFeedItems(feedItem.getUri());

                        // getCachedFeedItems in this class always returns a one-element list,
                        // which may hold null when the uri is not cached.
                        for (SMFeedItemVO match : matches) {
                            if (match != null) {
                                match.setMyLikes(new ArrayList<>(response.myLikes));
                                match.setComments(new SMCommentsVO(response.comments));

                                // Assumes every match has a reference item whenever the response
                                // carries one.
                                if (response.referenceItem != null) {
                                    match.getReferenceItem().setMyLikes(new ArrayList<>(response.referenceItem.getMyLikesArray()));
                                    match.getReferenceItem().setComments((new SMCommentsVO(response.referenceItem.getCommentSource())));
                                    match.markDirty();
                                }
                            }
                        }

                        // For a cracked item be sure to update the underlying item
                        if (response.referenceItem != null) {
                            // For a cracked item, the items stored under the reference uri also
                            // get the fresh likes and comments.
                            if (feedItem.shouldUseReferenceItem()) {
                                // Find the underlying items that are referenced
                                matches = SMFeedCacheRegistry.getInstance().getCachedFeedItems(
                                        feedItem.getReferenceItem().getReferenceUri());

                                for (SMFeedItemVO match : matches) {
                                    if (match != null) {
                                        match.setMyLikes(new ArrayList<>(response.referenceItem.getMyLikesArray()));
                                        match.setComments((new SMCommentsVO(response.referenceItem.getCommentSource())));
                                    }
                                }
                            }
                        }

                        // Persists all registered models once, after every update, rather than
                        // saving each match on its own.
                        SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();
                        // Waits until the associated users are loaded so the callback can render
                        // names and avatars for the item.
                        userCache.getUsers(feedItem.getAssociatedUserIds(), new SMUserCacheModel.GetMultipleUserVOsCallback() {
                            @Override
                            public void completion(Set<SMUserVO> userVOs) {
                                if (getFeedItemDetailsCallback != null) {
                                    getFeedItemDetailsCallback.onComplete(clonedItem);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(com.meldelix.draw2.net.Error error, String errorMessage) {
                        // A null item tells the caller the details request failed.
                        if (getFeedItemDetailsCallback != null) {
                            getFeedItemDetailsCallback.onComplete(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(com.meldelix.draw2.net.Error error, String errorMessage) {
                // A null item tells the caller the counts request failed.
                if (getFeedItemDetailsCallback != null) {
                    getFeedItemDetailsCallback.onComplete(null);
                }
            }
        });

    }

    @Override
    public SMFeedItemVO getCachedFeedItem(String uri) {
        return itemByKey(uri);
    }

    @Override
    public SMFeedItemVO getCachedFeedItemByUriOrReferenceUri(String uri) {
        // Stops after the first match by uri or reference uri.
        List<SMFeedItemVO> matches = SMFeedItemVO.filterItemsForUriOrReferenceUri(this.itemEnumerator(), uri, 1);
        return (matches.size() > 0) ? matches.get(0) : null;
    }

    @Override
    public List<SMFeedItemVO> getCachedFeedItems(String uri) {
        // we only store a single URI so will only return one result.
        List<SMFeedItemVO> results = new ArrayList<SMFeedItemVO>();
        // itemByKey may return null, so the list can hold a single null entry.
        results.add(itemByKey(uri));
        return results;
    }

    @Override
    public List<SMFeedItemVO> getCachedFeedItemsByUriOrReferenceUri(String uri) {
        // Returns all matches, with no limit.
        return SMFeedItemVO.filterItemsForUriOrReferenceUri(this.itemEnumerator(), uri, Integer.MAX_VALUE);
    }

    @Override
    public void purgeAction() {
        SMFeedCacheRegistry.getInstance().unregisterFeedModel(this);
    }

    public boolean removeFeedItem(SMFeedItemVO feedItem) { return removeItem(feedItem); }

    @Override
    protected void syncRemote(boolean force) {
        // No remote sync; this model is only a local cache.
    }

    /**
     * Conflicts are never resolved because there is no remote copy.
     */
    @Override
    protected boolean resolveSyncConflicts(List<SMFeedItemVO> conflictItems)
    {
        return false;
    }

    public interface GetFeedItemDetailsCallback {
        public void onComplete(SMFeedItemVO feedItemVO);
    }
}
