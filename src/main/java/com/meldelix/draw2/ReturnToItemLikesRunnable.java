/*
 * Starts the likes list for the given feed item when there is one, then always finishes the game
 * activity; with a null item it only finishes.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.LikesListActivity;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * Leaves the game for the list of a drawing's likes.
 */
public class ReturnToItemLikesRunnable implements Runnable {
    final GameActivity activity;
    final SMFeedItemVO feedItem;
    final String decodedUrl;

    public ReturnToItemLikesRunnable(GameActivity activity, SMFeedItemVO feedItem, String decodedUrl) {
        this.activity = activity;
        this.feedItem = feedItem;
        this.decodedUrl = decodedUrl;
    }

    @Override
    public void run() {
        if (feedItem != null) {
            LikesListActivity.launch(activity, feedItem);
        }
        // Finishing after the launch takes the game off the back stack, so back from the likes
        // list does not return to it.
        activity.finish();
    }
}
