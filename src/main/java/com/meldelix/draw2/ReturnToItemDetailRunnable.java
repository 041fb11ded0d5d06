/*
 * Runnable that leaves the game, first opening either the drawing's detail screen or its artist's
 * profile.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;

/**
 * Leaves the game for a drawing's details, or for its artist's profile. A drawing no longer in
 * the cache just closes the game.
 */
public class ReturnToItemDetailRunnable implements Runnable {
    final GameActivity activity;
    final SMFeedItemVO feedItem;
    final boolean viewUserProfile;
    final String itemUrl;
    final String decodedUrl;

    public ReturnToItemDetailRunnable(GameActivity activity, SMFeedItemVO feedItem, boolean viewUserProfile, String itemUrl, String decodedUrl) {
        this.activity = activity;
        this.feedItem = feedItem;
        this.viewUserProfile = viewUserProfile;
        this.itemUrl = itemUrl;
        this.decodedUrl = decodedUrl;
    }

    @Override
    public void run() {
        if (feedItem != null) {
            if (viewUserProfile) {
                // The profile opened is that of the feed item's user id.
                ProfileActivity.openProfile(activity, feedItem.getUserId());
            } else {
                DetailedDrawingActivity.launchDefault(activity, feedItem, false);
            }
        }
        // Runs in every case, after any launch, so the game is not left under the new screen.
        activity.finish();
    }
}
