/*
 * Calls SMLikeItemVO.likeFeedItem with the source "drawing" from doInBackground.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMLikeItemVO;

/**
 * Async task to like the feed item.
 */
class LikeFeedItemTask extends ZAsyncTask<Object, Void, Void> {
  final FeedItemActionHandler actions;

  LikeFeedItemTask(FeedItemActionHandler handler) {
    actions = handler;
  }

  @Override
  protected Void doInBackground(Object... params) {
    return likeFeedItem(params);
  }

  protected Void likeFeedItem(Object... params) {
    // Expects the feed item as the first parameter; any other type fails this cast with a
    // ClassCastException.
    SMFeedItemVO feedItem = (SMFeedItemVO) params[0];
    SMLikeItemVO.likeFeedItem(feedItem, "drawing");
    return null;
  }
}
