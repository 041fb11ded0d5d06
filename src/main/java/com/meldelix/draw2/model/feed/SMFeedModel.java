/*
 * Keeps one user's feed cache of SMFeedItemVO and shares it with other feed models through
 * SMFeedCacheRegistry, so static helpers can change every cached copy of an item at once.
 * Refreshing happens in two phases. First, fetch downloads the first page, stages it in
 * mFeedNewItems and mNumNewItems and loads the users it mentions. Then merge replaces the cache
 * with the staged list on an AsyncTask, and refresh chains the two. nextPage appends later pages
 * by offset. The comment, visibility and delete helpers change cached copies locally, write all
 * registered models and post event-bus updates.
 */
package com.meldelix.draw2.model.feed;

import android.os.AsyncTask;

import com.meldelix.draw2.FeedItemRemovedEvent;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.ServerTimer;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.UserPropertyUpdateEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventDeleteItem;
import com.meldelix.draw2.model.LoadMoreItemsCallback;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;
import com.meldelix.draw2.model.SMHasUserId;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMProfileModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.FeedService;
import com.meldelix.draw2.net.FeedServiceFeedConfig;
import com.meldelix.draw2.net.FeedServiceRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SMFeedModel
extends SMHasUserId<SMFeedItemVO>
implements SMFeedCache {
    private static final String LOG_TAG = SMFeedModel.class.getSimpleName();
    /**
     * Resolved once, when the class is first loaded, from the session tracker at that moment;
     * every instance and every static helper uses it.
     */
    public static FeedService feedService = SomethingApplication.getSessionTracker().getFeedService();
    public final int FEED_PAGE_SIZE = 21;
    public FeedServiceRange currentRange;
    public SMUserCacheModel userCache;
    /**
     * Together these throttle fetch. A non-forced fetch gets no request when it comes within
     * refreshInterval milliseconds of lastRefreshed and the followee set is unchanged.
     */
    public Set<String> lastHighAffinityUserIds;
    public long lastRefreshed;
    public long refreshInterval;
    /**
     * Written by fetch's success handler and used up by merge. Null means nothing is staged; an
     * empty list means a fetch returned no items.
     */
    List<SMFeedItemVO> mFeedNewItems;
    int mNumNewItems;

    public SMFeedModel(String string) {
        this(string, "feed_");
    }

    /**
     * itemType is assigned before readLocal and syncRemote run, so those inherited calls see it.
     * Registering with the registry makes this model part of cross-model lookups and writes.
     * Event-bus registration comes last, so removal events arrive only after the local cache is
     * read.
     */
    public SMFeedModel(String string, String string2) {
        super(string, string2);
        this.userCache = SomethingApplication.getDataManager().getUserCacheModel();
        this.itemType = SMFeedItemVO.class;
        SMFeedCacheRegistry registry = SMFeedCacheRegistry.getInstance();
        registry.registerFeedModel(this);
        this.readLocal();
        this.syncRemote(false);
        SomethingApplication.getEventBus().register(this);
    }

    @Override
    public SMFeedItemVO getCachedFeedItem(String string) {
        return this.itemByKey(string);
    }

    @Override
    public SMFeedItemVO getCachedFeedItemByUriOrReferenceUri(String string) {
        // Asks for at most one match and returns the first one the enumerator yields, or null when
        // nothing matches the URI or reference URI.
        List<SMFeedItemVO> list = SMFeedItemVO.filterItemsForUriOrReferenceUri(this.itemEnumerator(), string, 1);
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    public List<SMFeedItemVO> getCachedFeedItems(String string) {
        // Always a one-element list; if nothing is cached under the key, that element is null
        // rather than the list being empty.
        ArrayList<SMFeedItemVO> arrayList = new ArrayList<SMFeedItemVO>();
        arrayList.add(this.itemByKey(string));
        return arrayList;
    }

    @Override
    public List<SMFeedItemVO> getCachedFeedItemsByUriOrReferenceUri(String string) {
        return SMFeedItemVO.filterItemsForUriOrReferenceUri(this.itemEnumerator(), string, Integer.MAX_VALUE);
    }

    @Override
    public void purgeAction() {
        SMFeedCacheRegistry.getInstance().unregisterFeedModel(this);
    }

    @Override
    protected void syncRemote(boolean bl) {
    }

    @Override
    protected boolean resolveSyncConflicts(List<SMFeedItemVO> list) {
        return false;
    }

    public SMFeedItemVO getMostLikedFeedItem() {
        // Starting at -1 and replacing only on a strictly larger count keeps the first of tied
        // items. For likes of 3, 7 and 7 the second item wins, and an empty cache yields null.
        int mostLikes = -1;
        SMFeedItemVO mostLiked = null;
        for (SMFeedItemVO item : this.itemEnumerator()) {
            int likes = item.getTotalLikes();
            if (mostLikes >= likes) continue;
            mostLiked = item;
            mostLikes = likes;
        }
        return mostLiked;
    }

    protected FeedServiceFeedConfig getBaseFeedConfiguration() {
        // Built afresh for every fetch and nextPage, so follow changes reach the next request.
        // With no followee model the high-affinity set is empty rather than null.
        FeedServiceFeedConfig feedServiceFeedConfig = new FeedServiceFeedConfig();
        feedServiceFeedConfig.setMethod("feeds");
        feedServiceFeedConfig.setCollection("users");
        HashSet<String> hashSet = new HashSet<String>();
        SMFolloweeModel followeeModel = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        if (followeeModel != null) {
            hashSet.addAll(followeeModel.getAllUserIdsExceptCurrentUser());
        }
        feedServiceFeedConfig.setHighAffinityUserIds(hashSet);
        feedServiceFeedConfig.setSort("timestamp");
        return feedServiceFeedConfig;
    }

    public void setTotalItemCount(int n) {
        // Shares the "count" setting with the Integer overload, drawCount and getTotalItemCount.
        this.setSetting("count", n);
    }

    public int drawCount() {
        return (Integer)this.getSetting("count", 0);
    }

    public FeedServiceRange rangeForUpdate() {
        // Always the first 21 items, which merge later makes the whole cache.
        FeedServiceRange feedServiceRange = new FeedServiceRange();
        feedServiceRange.setOffset(0);
        feedServiceRange.setLimit(21);
        return feedServiceRange;
    }

    public FeedServiceRange rangeForNextPage() {
        FeedServiceRange feedServiceRange = new FeedServiceRange();
        // The offset is the number of cached items. With 42 cached, the request covers positions
        // 42 to 62. This relies on the cache holding exactly the server's leading items.
        feedServiceRange.setOffset(this.size());
        feedServiceRange.setLimit(21);
        return feedServiceRange;
    }

    public void fetch(boolean allowUnchanged, RefreshableCallback callback) {
        UiUtils.alwaysTrue(false);

        long now = System.currentTimeMillis();
        final FeedServiceFeedConfig baseFeedConfiguration = this.getBaseFeedConfiguration();

        long lastRefreshed = this.lastRefreshed;
        long interval = this.refreshInterval;

        // When allowUnchanged is true, the request is always sent. A throttled call reports null
        // and 0 and leaves the staged fields untouched.
        if (!allowUnchanged
                && (now - lastRefreshed) <= interval
                && lastHighAffinityUserIds.equals(baseFeedConfiguration.getHighAffinityUserIds())) {
            // We don't want to refresh too frequently. We also don't have to if there's
            // no change to high affinity user IDs since last refresh.

            callback.onSuccess(null, 0);
            return;
        }

        // Stamped before the request goes out, so a failed request still counts as a refresh for
        // the throttle.
        this.lastRefreshed = now;
        this.lastHighAffinityUserIds = baseFeedConfiguration.getHighAffinityUserIds();

        final FeedServiceRange range = this.rangeForUpdate();
        final RefreshableCallback callback_ = callback;

        feedService.getFeed(baseFeedConfiguration, range, this.userId, new APIClientResponseHandler<FeedService.FeedResponse>(FeedService.FeedResponse.class) {
            @Override
            public void onSuccess(FeedService.FeedResponse response, Map<String, String> headers) {
                // A null body resets the count to 0 and resets the range, stages nothing and
                // reports null and 0.
                if (response == null) {
                    SMFeedModel.this.setTotalItemCount(0);
                    SMFeedModel.this.currentRange = new FeedServiceRange();
                    if (callback_ != null) callback_.onSuccess(null, 0);
                } else {
                    // When the configuration asks for exactly one type and that type is 4, the
                    // total is the per-type count for 4, or 0 when the map lacks it. Otherwise a
                    // non-negative numItems is used, and a negative one leaves the stored count as
                    // it was.
                    if (response.numItemsByType != null && baseFeedConfiguration.getTypes().size() == 1 && baseFeedConfiguration.getTypes().get(0).intValue() == 4) {
                        int count = 0;

                        if (response.numItemsByType.containsKey(4)) {
                            count = response.numItemsByType.get(4).intValue();
                        }

                        SMFeedModel.this.setTotalItemCount(count);
                    } else if (response.numItems >= 0) {
                        SMFeedModel.this.setTotalItemCount(response.numItems);
                    }

                    SMFeedModel.this.currentRange = new FeedServiceRange();

                    List<SMFeedItemVO> regularItems = new ArrayList();
                    Set<String> userIds = new HashSet<String>();

                    int numNewItems = 0;
                    // The cache is only read here. Each item is stamped and staged, and it counts
                    // as new when its URI is not cached yet; for three returned items with one
                    // already cached, numNewItems is 2.
                    for (SMFeedItemVO newItem : response.items) {
                        String uri = newItem.getUri();

                        SMFeedItemVO item = SMFeedModel.this.getCachedFeedItem(uri);

                        if (item == null) {
                            numNewItems++;
                        }

                        newItem.setCacheLocalTimestamp(System.currentTimeMillis());

                        regularItems.add(newItem);

                        userIds.addAll(newItem.getAssociatedUserIds());
                    }

                    // The cache keeps its old contents until merge applies this staged list.
                    mFeedNewItems = regularItems;
                    mNumNewItems = numNewItems;

                    // The callback waits until the users linked to the staged items are loaded. It
                    // then reads the staged fields at that moment rather than the local list.
                    SomethingApplication.getDataManager().getUserCacheModel().getUsers(userIds, new SMUserCacheModel.GetMultipleUserVOsCallback() {
                        @Override
                        public void completion(Set<SMUserVO> userVOs) {
                            callback_.onSuccess(mFeedNewItems, mNumNewItems);
                        }
                    });
                }
            }

            @Override
            public void onFailure(com.meldelix.draw2.net.Error error, String message) {
                super.onFailure(error, message);

                // After the base handler runs, failure is reported with an empty list and 0.
                if (callback_ != null) callback_.onFailure(new ArrayList(), 0);
            }
        });

        // The callback_ will be fired when we're done.
    }

    /**
     * Runs on a background task. The staged fields are read and then cleared before the cache is
     * rebuilt, so a second merge finds nothing staged. When nothing is staged, the callback is
     * called with null and 0, and the cache is cleared only if an empty list was staged.
     */
    public void merge(final RefreshableCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... options) {
                if (mFeedNewItems != null && mFeedNewItems.size() > 0) {
                    final List<SMFeedItemVO> pvos = mFeedNewItems;
                    final int numNewItems = mNumNewItems;

                    mFeedNewItems = null;
                    mNumNewItems = 0;

                    // Clearing before adding makes the cache exactly the staged page, so items
                    // loaded earlier by nextPage are dropped.
                    SMFeedModel.this.clear();
                    SMFeedModel.this.addAndPersistItemsInOrder(pvos);
                    // Completion waits for users linked to the whole rebuilt cache. The reported
                    // count is the new-URI count worked out in fetch.
                    SMFeedModel.this.userCache.getAssociatedUsers(SMFeedModel.this.itemEnumerator(), new SMUserCacheModel.GetMultipleUserVOsCallback() {
                        @Override
                        public void completion(Set<SMUserVO> vos) {
                            if (callback != null) callback.onSuccess(pvos, numNewItems);
                        }
                    });
                } else {
                    if (mFeedNewItems != null) SMFeedModel.this.clear();
                    mFeedNewItems = null;

                    // This branch calls back directly on the AsyncTask's worker thread.
                    callback.onSuccess(null, 0);
                }

                return null;
            }
        }.execute();
    }

    public void refresh( boolean allowUnchanged,final RefreshableCallback callback) {
        // Any fetch success, including a throttled one, leads to merge. Merge then applies
        // whatever an earlier fetch left staged, or reports null and 0.
        this.fetch(allowUnchanged, new RefreshableCallback() {
            @Override
            public void onSuccess(List<? extends PersistentVO> results, int resultItemCount) {
                SMFeedModel.this.merge(callback);
            }

            @Override
            public void onFailure(List<? extends PersistentVO> results, int resultItemCount) {
                callback.onFailure(results, resultItemCount);
            }
        });
    }

    public void nextPage(final LoadMoreItemsCallback callback) {
        final FeedServiceFeedConfig baseFeedConfiguration = this.getBaseFeedConfiguration();
        final FeedServiceRange range = this.rangeForNextPage();

        SMFeedModel.feedService.getFeed(baseFeedConfiguration, range, this.userId, new APIClientResponseHandler<FeedService.FeedResponse>(FeedService.FeedResponse.class) {
            @Override
            public void onSuccess(FeedService.FeedResponse response, Map<String, String> headers) {
                // A fresh range replaces the old one whether or not the response has a body.
                FeedServiceRange nextRange = new FeedServiceRange();
                SMFeedModel.this.currentRange = nextRange;

                List<SMFeedItemVO> items = new ArrayList<SMFeedItemVO>();
                List<SMFeedItemVO> updateItems = new ArrayList();

                if (response != null) {
                    for (SMFeedItemVO vo : response.items) {
                        String uri = vo.getUri();
                        SMFeedItemVO existingItem = SMFeedModel.this.getCachedFeedItem(uri);

                        // A cached item is not added again. The cached object is updated through
                        // copyTo, stamped and reported in updateItems, and only unseen items are
                        // appended and persisted.
                        if (existingItem != null) {
                            vo.copyTo(existingItem);
                            existingItem.setCacheLocalTimestamp(System.currentTimeMillis());

                            updateItems.add(existingItem);
                        } else {
                            vo.setCacheLocalTimestamp(System.currentTimeMillis());
                            items.add(vo);
                        }
                    }

                    SMFeedModel.this.addAndPersistItemsInOrder(items);
                    // The callback waits for users linked to every cached item, not only this
                    // page.
                    SMFeedModel.this.userCache.getAssociatedUsers(SMFeedModel.this.itemEnumerator(), new SMUserCacheModel.GetMultipleUserVOsCallback() {
                        @Override
                        public void completion(Set<SMUserVO> users) {
                            if (callback != null) callback.onSuccess(items, updateItems);
                        }
                    });
                } else if (callback != null) {
                    callback.onSuccess(items, updateItems);
                }
            }

            @Override
            public void onFailure(com.meldelix.draw2.net.Error error, String message) {
                // A failed request is reported as a success with two empty lists, exactly like a
                // page with no items.
                if (callback != null) callback.onSuccess(new ArrayList<SMFeedItemVO>(), new ArrayList<SMFeedItemVO>());
            }
        });
    }

    public static void commentOnFeedItem(SMFeedItemVO feedItem, String text) {
        // Server time stamps the local comment and is also sent in the request parameters, so both
        // carry the same value.
        long fakeCommentTimestamp = ServerTimer.getInstance().getServerTime();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("feedUri", feedItem.getUri());
        params.put("fakeCommentTimestamp", fakeCommentTimestamp);
        SMFeedModel.feedService.commentOnItem(feedItem.getUri(), text, params);

        SMProfileModel profileModel = SomethingApplication.getDataManager().getCurrentProfileModel();
        SMCommentVO comment = new SMCommentVO();
        comment.setUserId(profileModel.getUserId());
        comment.setText(text);
        comment.setTimestamp(fakeCommentTimestamp);

        // The single comment object is added to every matching cached copy in all registered
        // models before all models are written to storage.
        Set<SMFeedItemVO> feedItems = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(feedItem.getUri());

        for (SMFeedItemVO feedItem2 : feedItems) {
            feedItem2.addComment(comment);
        }

        SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();

        // Raises the current user's totalComments by 1.
        UserPropertyUpdateEvent event = new UserPropertyUpdateEvent(null, SMUserPropertyVO.propertyWithKey("totalComments", 1), AppCredentials.SHARED_INSTANCE.getUserId());
        SomethingApplication.getEventBus().post(event);
    }

    public void setPublicFeedItem(SMFeedItemVO feedItem, boolean isPublic) {
        // The request is sent first, and the local flag is then set on all matching cached copies
        // without waiting for any result.
        SMFeedModel.feedService.setPublic(feedItem.getUri(), isPublic);

        // Update feed items by URI and reference URI
        Set<SMFeedItemVO> feedItems = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(feedItem.getUri());

        for (SMFeedItemVO item : feedItems) {
            item.setIsPublic(isPublic);
        }

        SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();
    }

    @Deprecated
    public void viewFeedItem(SMFeedItemVO feedItem) {
    }

    public static void deleteFeedItem(SMFeedItemVO feedItem) {

        // Only local caches change: matching copies are removed from every registered model, and
        // no request is sent from here.
        Set<SMFeedItemVO> feedItems = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(feedItem.getUri());

        if (feedItems.size() == 0) {
            // This feed item is not in the data store. We're done.
            return;
        }

        SMFeedCacheRegistry.getInstance().removeFeedItemsByUriOrReferenceUri(feedItem.getUri());
    }

    public int getTotalItemCount() {
        return (Integer) this.getSetting("count", 0);
    }

    public void setTotalItemCount(Integer totalItemCount) {
        this.setSetting("count", totalItemCount);
    }

    public boolean removeFeedItem(SMFeedItemVO feedItem) {
        // The stored count drops only when an item was actually removed; a count of 21 becomes 20.
        boolean didRemoveFeedItem = this.removeItem(feedItem);

        if (didRemoveFeedItem) {
            this.setTotalItemCount(this.getTotalItemCount() - 1);
        }

        return didRemoveFeedItem;
    }

    @Subscribe
    public void feedItemRemoved(SMServiceEventDeleteItem event) {
        // Each registered model handles the event on its own, so every model holding a match
        // removes it and posts its own FeedItemRemovedEvent. Only the first match is removed,
        // through removeItem, so the stored count stays the same.
        SMFeedItemVO feedItem = this.getCachedFeedItemByUriOrReferenceUri(event.getItemUri());

        if (feedItem != null) {
            this.removeItem(feedItem);
            SomethingApplication.getEventBus().post(new FeedItemRemovedEvent(null, feedItem));
        }
    }

    public static void removeOtherUserCommentForFeedItem(SMFeedItemVO feedItem, long timstamp, String userId) {
        Set<SMFeedItemVO> feedItems = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(feedItem.getUri());

        // With no cached copy, the method stops here: no server delete, no analytics log and no
        // event.
        if (feedItems.size() == 0) {
            // This feed item is not in the data store. We're done.
            return;
        }

        // Comments are matched by timestamp and author, so the timestamp must equal the one the
        // comment was stored with, such as the server time commentOnFeedItem used.
        for (SMFeedItemVO feedItem2 : feedItems) {
            feedItem2.removeComment(timstamp, userId);
        }

        SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();

        // The analytics key comes from the first copy the set yields.
        SMFeedItemVO eventFeedItem = (SMFeedItemVO) feedItems.toArray()[0];
        AnalyticsTracker.getInstance().logFlowSimple("shared", "comment_delete", "", eventFeedItem.getTrackKey());
        feedService.deleteCommentFromItem(feedItem, timstamp);

        int changeByAmount = 0;
        // Only the current user's own comments lower their totalComments; removing another user's
        // comment posts a change of 0.
        if (userId.equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
            changeByAmount = -1;
        }

        UserPropertyUpdateEvent event = new UserPropertyUpdateEvent(null, SMUserPropertyVO.propertyWithKey("totalComments", changeByAmount), AppCredentials.SHARED_INSTANCE.getUserId());
        SomethingApplication.getEventBus().post(event);
    }

    public static void removeCommentForFeedItem(SMFeedItemVO feedItem, long timstamp) {
        // Passes the current user as author, so the posted event lowers totalComments by 1.
        SMFeedModel.removeOtherUserCommentForFeedItem(feedItem, timstamp, AppCredentials.SHARED_INSTANCE.getUserId());
    }
}
