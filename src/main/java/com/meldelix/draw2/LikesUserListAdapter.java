/*
 * Lists the users who liked one feed item. It fetches the liker ids once per refresh, then fetches
 * their user records in pages of 20. Refresh runs through LikesResponseHandler and LikesParseTask,
 * which fill likeUserIds. Each doLoadMore takes the next slice starting at offset, and
 * LikesUsersCallback appends the returned users and advances offset by their count.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.net.FeedService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LikesUserListAdapter extends FollowUserListAdapter {

    protected final SMUserCacheModel userCache;
    protected final FeedService feedService;
    protected final SMFeedItemVO feedItem;

    protected List<String> likeUserIds;

    private final int pageSize = 20;
    protected int offset = 0;

    public LikesUserListAdapter(Context context, ListView listView, final SMFollowerModel followerModel, final SMFolloweeModel followeeModel, SMFeedItemVO feedItem) {
        super(context, listView, followerModel, followeeModel);

        this.userCache = SomethingApplication.getDataManager().getUserCacheModel();
        this.feedService = SomethingApplication.getSessionTracker().getFeedService();
        this.feedItem = feedItem;
        this.likeUserIds = new ArrayList<String>();
    }

    @Override
    protected void doRefresh(boolean showSpinner, Runnable onDone) {
        // A null feed item skips the request, so users stays empty and the refresh ends at once.
        if (this.feedItem == null) {
            // No feed item
            this.finishRefreshAsync(onDone); // puts empty list
        } else {
            // Make an async HTTP request
            this.feedService.getLikes(this.feedItem.getUri(), new LikesResponseHandler(this, FeedService.LikesResponse.class, onDone));
        }
    }

    @Override
    protected void doLoadMore(Runnable onDone) {
        // Fetch missing objects, store new objects
        int toIndex = Math.min(this.offset + this.pageSize, this.likeUserIds.size());
        // With 45 ids, offsets 0, 20 and 40 give the slices [0,20), [20,40) and [40,45). offset
        // must not exceed the size of likeUserIds, or subList throws.
        List<String> sublist = this.likeUserIds.subList(this.offset, toIndex);
        // The set drops duplicate ids within a page, so fewer users than the slice length may come
        // back.
        Set<String> userIds = new HashSet<String>(sublist);

        // Fetch user records for the list
        this.userCache.getUsers(userIds, new LikesUsersCallback(this, onDone));
    }

    @Override
    protected String getRelationLabel() {
        // This label is logged by the follow button for cells in this list.
        return "likes";
    }
}
