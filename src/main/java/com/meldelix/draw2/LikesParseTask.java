/*
 * Turns a likes response into a flat list of user ids on the worker thread. It copies the viewer's
 * own likes onto each cached feed item that shows the liked item and saves them. Then, in
 * onPostExecute, it stores the ids on the adapter and starts paging in their user records.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.net.FeedService;

import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

class LikesParseTask extends ZAsyncTask<Void, Void, List<String>> {

    final LikesResponseHandler handler;
    final FeedService.LikesResponse response;

    LikesParseTask(LikesResponseHandler handler, FeedService.LikesResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // Parse response into single list of user ids
        List<String> userIds = new ArrayList<String>(this.response.likes.size());
        // Each entry of likes is a list whose first element is a user id, so [["u1", ...], ["u2",
        // ...]] yields ["u1", "u2"] in response order.
        for (List info : this.response.likes) {
            userIds.add((String) info.get(0));
        }

        // Update cached feed items
        String likedItemUri = this.handler.owner.feedItem.shouldUseReferenceItem()
                ? this.handler.owner.feedItem.getReferenceItem().getUri()
                : this.handler.owner.feedItem.getUri();
        // Matching by uri or by reference uri also picks up items that carry the liked item as
        // their reference.
        Collection<SMFeedItemVO> cachedItems = SMFeedCacheRegistry.getInstance()
                .getCachedFeedItemsByUriOrReferenceUri(likedItemUri);

        for (SMFeedItemVO item : cachedItems) {
            // Likes go on whichever object holds the content: the reference item, which is then
            // marked dirty, or the item itself.
            if (item.shouldUseReferenceItem()) {
                item.getReferenceItem().setMyLikes(this.response.myLikes);
                item.markDirty();
            } else {
                item.setMyLikes(this.response.myLikes);
            }
        }
        // The registered models are written once, after every matched item has been updated.
        SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();

        return userIds;
    }

    @Override
    protected void onPostExecute(List<String> userIds) {
        // Pass userIds to page callback
        this.applyLikes(userIds);
    }

    /**
     * Stores the ids for doLoadMore to page through and clears reloading. It then requests the
     * first page with the handler's onDone before calling loadMore.
     */
    protected void applyLikes(List<String> userIds) {
        this.handler.owner.likeUserIds = userIds;
        this.handler.owner.reloading = false;

        // Grab our next page of results
        this.handler.owner.doLoadMore(this.handler.onDone);

        this.handler.owner.loadMore();
    }
}
