/*
 * Background task that asks SMFollowerModel to fetch counts for the follower model's userId,
 * passing itself as the callback. complete() then posts a ProfileHeaderBindRunnable to the
 * header's handler, so the header redraws on that handler's thread.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMFollowerModel$SetCountsCallback;
import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Fetches the follower and followee counts of the header's user (or tag), then shows them.
 */
public class LoadFollowCountTask extends ZAsyncTask<Void, Void, Void> implements SMFollowerModel$SetCountsCallback {
    final UserProfileHeader header;

    public LoadFollowCountTask(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public Void doInBackground(Void... params) {
        SMFollowerModel followerModel = header.getFollowerModel();
        // A header without a follower model fetches nothing, and this method itself never calls
        // complete.
        if (followerModel != null) {
            SMFollowerModel.setCounts(followerModel.userId, this);
        }
        return null;
    }

    @Override
    public void complete() {
        // The header drops its handler once detached from the window; nothing is shown then.
        if (header.handler != null) {
            header.handler.post(new ProfileHeaderBindRunnable(header));
        }
    }
}
