/*
 * Runnable that asks the likes activity's list controller to reload its list.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.LikesListActivity;

/**
 * Loads the list of users who liked the drawing; runs on the main thread.
 */
public class LikesRefreshRunnable implements Runnable {
    final LikesListActivity activity;

    public LikesRefreshRunnable(LikesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When the activity has no list controller, the run does nothing.
        ListLoadingAdapter adapter = LikesListActivity.getListController(activity);
        if (adapter != null) {
            adapter.refresh(true);
        }
    }
}
