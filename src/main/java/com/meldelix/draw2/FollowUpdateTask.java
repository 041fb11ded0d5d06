/*
 * Runs one follow or unfollow for the cell's user on the given followee model, off the main
 * thread; the follow flag fixed at construction picks which.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.user.SMFolloweeModel;

/** Async task to update followed/unfollowed status. */
class FollowUpdateTask extends ZAsyncTask<Void, Void, Void> {

    final FollowButtonClickListener listener;

    final boolean follow;
    final SMFolloweeModel model;

    FollowUpdateTask(FollowButtonClickListener listener, boolean follow, SMFolloweeModel model) {
        this.listener = listener;
        this.follow = follow;
        this.model = model;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (this.follow) {
            this.model.followUser(this.listener.cell.userId);
        } else {
            this.model.unfollowUser(this.listener.cell.userId);
        }

        // No result is produced, because the click listener has already set the state shown in the
        // cell.
        return null;
    }
}
