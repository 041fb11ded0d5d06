/*
 * Runnable that opens ShareDialogActivity from the game activity for a stored feed item URI,
 * passing null as the third argument.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.ShareDialogActivity;

/**
 * Opens the share dialog of the drawing the game shows.
 */
public class FeedSharingOptionsRunnable implements Runnable {
    final GameActivity activity;
    final String feedItemUri;

    public FeedSharingOptionsRunnable(GameActivity activity, String feedItemUri) {
        this.activity = activity;
        this.feedItemUri = feedItemUri;
    }

    @Override
    public void run() {
        ShareDialogActivity.start(activity, feedItemUri, null);
    }
}
