/*
 * Receives the result of the follower model's cacheMoreUsers call and posts a
 * FollowUsersRefreshRunnable to the owner's mainHandler, so the adapter's list is swapped on that
 * handler's thread rather than on the caller's.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMFollowerModel$CacheMoreUsersCallback;

/** Callback to handle list loaded from data store. */
class FollowUsersCacheCallback implements SMFollowerModel$CacheMoreUsersCallback {

    final FollowUsersLoadTask task;

    FollowUsersCacheCallback(FollowUsersLoadTask task) {
        this.task = task;
    }

    /** {@inheritDoc} */
    @Override
    public void complete(boolean success) {
        this.task.owner.mainHandler.post(new FollowUsersRefreshRunnable(this, success));
    }
}
