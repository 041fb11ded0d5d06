/*
 * Carries an activity and a fetched item so they can be posted as one unit of work. When it runs,
 * it applies the item through refresh, but only while the activity is not finishing, so views that
 * are being torn down are left alone.
 */
package com.meldelix.draw2.ui.feed;

import com.meldelix.draw2.model.feed.SMFeedItemVO;

/**
 * Shows freshly fetched details on the main thread.
 */
class DetailsRefreshRunnable implements Runnable {
    final DetailedDrawingActivity activity;
    final SMFeedItemVO item;

    DetailsRefreshRunnable(DetailedDrawingActivity activity, SMFeedItemVO item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.refresh(item);
        }
    }
}
