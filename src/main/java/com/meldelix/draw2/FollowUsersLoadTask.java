package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

/** Async task to pull the follow users from the data store. */
class FollowUsersLoadTask extends ZAsyncTask<Void, Void, Void> {

    /**
     * Held so the background step can reach the adapter's follower model and main handler.
     */
    final FollowUserListAdapter owner;
    final Runnable onDone;

    FollowUsersLoadTask(FollowUserListAdapter owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    /** {@inheritDoc} */
    @Override
    protected Void doInBackground(Void... params) {
        // Load cache in background
        this.owner.followerModel.cacheMoreUsers(new FollowUsersCacheCallback(this));

        // Exit async call immediately
        return null;
    }
}
