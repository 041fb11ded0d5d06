/*
 * Background task that refreshes the header's drawings feed and then its likes feed, each with
 * this task as callback. Every successful refresh posts a ProfileHeaderBindRunnable so the header
 * shows the new counts.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.ui.UserProfileHeader;

import java.util.List;

/**
 * Refreshes the header's drawings and likes feeds, then shows their counts.
 */
public class LoadLikesCountTask extends ZAsyncTask<Void, Void, Void> implements RefreshableCallback {
    final UserProfileHeader header;

    public LoadLikesCountTask(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Both feeds report to the same onSuccess, so the header can be rebound twice, once per
        // feed.
        refresh(header.getFeedModel());
        refresh(header.getLikesFeedModel());
        return null;
    }

    private void refresh(SMFeedModel model) {
        // A header missing either feed model skips only that feed.
        if (model != null) {
            model.refresh(true, this);
        }
    }

    @Override
    public void onSuccess(List<? extends PersistentVO> modelResponse, int responseStatusCode) {
        // The header drops its handler once detached from the window; nothing is shown then.
        if (header.handler != null) {
            header.handler.post(new ProfileHeaderBindRunnable(header));
        }
    }

    @Override
    public void onFailure(List<? extends PersistentVO> modelResponse, int responseStatusCode) {
    }
}
